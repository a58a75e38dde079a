package com.fatwire.system;

// Stand-in for the host platform's session: hands out its managers by class name (the services
// manager only). Not the host's code.

import COM.FutureTense.Interfaces.ICS;

import com.fatwire.services.ServicesManager;

public class Session
{
	private final ICS ics;

	Session(ICS ics)
	{
		this.ics = ics;
	}

	public Object getManager(String name) { return ServicesManager.class.getName().equals(name) ? new ServicesManager(ics) : null; }
}
