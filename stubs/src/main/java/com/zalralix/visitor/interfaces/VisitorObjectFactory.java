package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's VisitorObjectFactory: one visitor session per request
// context, until it is reset. Not the host's code.

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.visitor.objects.Factory;

import java.util.Map;
import java.util.WeakHashMap;

public class VisitorObjectFactory
{
	private static final Map<ICS, IVisitorObject> sessions = new WeakHashMap<ICS, IVisitorObject>();

	public static synchronized IVisitorObject getVisitorObject(ICS ics)
	{
		return sessions.computeIfAbsent(ics, Factory.Session::new);
	}

	/** The next getVisitorObject starts a new session. */
	public static synchronized void resetVisitorObject(ICS ics)
	{
		sessions.remove(ics);
	}
}
