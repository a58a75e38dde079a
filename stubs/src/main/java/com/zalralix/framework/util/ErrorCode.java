package com.zalralix.framework.util;

// Stand-in for the host platform's error code helpers: the request's error number. Not the host's
// code.

import COM.FutureTense.Interfaces.ICS;

public class ErrorCode
{
	public static int Get(ICS ics) { return ics.GetErrno(); }

	public static void Set(ICS ics, int errno) { ics.SetErrno(errno); }

	/** Sets the error number and logs the message. */
	public static void Set(ICS ics, int errno, String message)
	{
		ics.SetErrno(errno);
		ics.LogMsg(message);
	}

	public static void Clear(ICS ics) { ics.ClearErrno(); }
}
