package com.fatwire.services;

// Stand-in for the host platform's services manager: the search service. Not the host's code.

import COM.FutureTense.Interfaces.ICS;

public class ServicesManager
{
	private final ICS ics;

	public ServicesManager(ICS ics)
	{
		this.ics = ics;
	}

	public SearchService getSearchService() { return new SearchService(ics); }
}
