package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's ObjectRegistryFactory: the sessions whose objects were
// asserted, by association. Not the host's code.

import COM.FutureTense.Interfaces.ICS;

import java.util.Hashtable;

public class ObjectRegistryFactory
{
	private static final Hashtable<String, IVisitorObject> associations = new Hashtable<String, IVisitorObject>();

	public static IObjectRegistry getObjectRegistry(ICS ics)
	{
		return associations::put;
	}
}
