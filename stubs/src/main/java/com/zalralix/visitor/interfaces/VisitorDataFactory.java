package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor data factory: the connection to the visitor data
// on the host's database, and the current visitor of a request context (a new id from genID
// until one is set). Not the host's code.

import COM.FutureTense.Interfaces.ICS;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class VisitorDataFactory
{
	private static final Map<ICS, String> visitors = Collections.synchronizedMap(new WeakHashMap<ICS, String>());

	public static IVisitorDataConnection getConnection(ICS ics)
	{
		return new VisitorDataConnection(ics);
	}

	public static String getCurrentVisitorID(ICS ics)
	{
		return visitors.computeIfAbsent(ics, i -> i.genID(true));
	}

	public static void setCurrentVisitorID(ICS ics, String visitorID)
	{
		visitors.put(ics, visitorID);
	}

	public static void clearCurrentVisitorID(ICS ics)
	{
		visitors.remove(ics);
	}
}
