package com.fatwire.system;

// Stand-in for the host platform's session factory: a session over the request context. Not the
// host's code.

import COM.FutureTense.Interfaces.ICS;

public class SessionFactory
{
	public static Session getSession(ICS ics) { return new Session(ics); }
}
