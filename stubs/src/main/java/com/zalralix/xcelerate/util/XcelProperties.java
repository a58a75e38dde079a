package com.zalralix.xcelerate.util;

// Stand-in for the host platform's property helpers that the plug-in's Properties class
// inherits. Not the host's code.

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

import java.io.File;

public class XcelProperties
{
	/** The value from the first of the ;-separated ini files that holds it, or null. */
	public static String getProperty(ICS ics, String property, String iniFiles)
	{
		return ics.GetProperty(property, iniFiles, true);
	}

	public static String getRequiredProperty(ICS ics, String property, String iniFiles) throws AssetException
	{
		String v = getProperty(ics, property, iniFiles);
		if (v == null || v.length() == 0)
			throw new AssetException("Missing required property: " + property);
		return v;
	}

	/** A required property naming a folder; a relative one lies under the working folder. */
	public static String getRequiredPath(ICS ics, String property, String iniFiles) throws AssetException
	{
		String v = getRequiredProperty(ics, property, iniFiles);
		File f = new File(v);
		if (f.exists() && !f.isDirectory())
			throw new AssetException("Property " + property + " is not a folder: " + v);
		return v;
	}

	/** The string as an SQL literal, its quotes doubled. */
	public static String quoteSQLString(ICS ics, String s)
	{
		return "'" + s.replace("'", "''") + "'";
	}

	/** A date (yyyy-MM-dd HH:mm:ss) as an SQL timestamp literal. */
	public static String prepareSQLDate(ICS ics, String date)
	{
		return "TIMESTAMP " + quoteSQLString(ics, date);
	}
}
