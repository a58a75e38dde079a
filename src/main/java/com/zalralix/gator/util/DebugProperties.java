/*
 * Describes the loggers that can be configured through a logging properties file: one
 * recommendation logger with default level INFO, grouped under Loggers. The description list is
 * built once in a static initializer and shared by every instance.
 */
package com.zalralix.gator.util;

import com.fatwire.cs.core.properties.Description;
import com.fatwire.cs.core.properties.DescriptionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DebugProperties implements DescriptionList {

    protected static final String propertyFileName = "commons-logging.properties";
    public static final String gatorBase = "com.fatwire.logging.cs.xcelerate.advantage";
    public static final String recommendationLoggerName = "com.fatwire.logging.cs.xcelerate.advantage.recommendation";
    
    static private List list;

    static {
        list = new ArrayList();
        list.add(
            new Description(
                recommendationLoggerName,
                "This is the logger for recommendation processing.",
                "INFO",
                "Loggers"
            ));
    }

    public String name() {
        return propertyFileName;
    }
    
    public Iterator iterator() {
        // The unmodifiable wrapper makes remove through the iterator throw, so callers cannot
        // change the shared static list.
        return Collections.unmodifiableList(list).iterator();
    }

}
