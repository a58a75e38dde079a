package com.zalralix.gator.attributetypes;

/**
 * Column names of the attribute type table.
 */
public class Schema {
	public static final String XMLURL = "urlxml";
	public static final String VALUETYPE = "valuetype";
	}
