package com.fatwire.cs.core.properties;

// Stand-in for the host platform's list of property descriptions: the property file they belong
// in, and the descriptions. Not the host's code.

import java.util.Iterator;

public interface DescriptionList
{
	String name();

	Iterator iterator();
}
