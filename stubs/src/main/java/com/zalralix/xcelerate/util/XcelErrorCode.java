package com.zalralix.xcelerate.util;

// Stand-in for the host platform's error message table: the stand-in has no message texts, so a
// message is its key followed by its arguments. Not the host's code.

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

public class XcelErrorCode
{
	public static String translate(ICS ics, FTValList args, String key)
	{
		return args == null ? key : key + " " + args;
	}
}
