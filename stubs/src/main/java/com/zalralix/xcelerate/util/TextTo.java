package com.zalralix.xcelerate.util;

// Stand-in for the host platform's text conversions. Not the host's code.

public class TextTo
{
	/** The number the text holds, or null when it holds none. */
	public static Long aLong(String s)
	{
		try {
			return s == null ? null : Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
