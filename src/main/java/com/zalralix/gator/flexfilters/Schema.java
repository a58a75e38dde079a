/*
 * Names of the class and arguments attributes used by the filter manager.
 */
package com.zalralix.gator.flexfilters;

public class Schema {    
    public static final String FlexFilterClass = "class";
    public static final String FlexFilterArguments = "arguments";
}
