package com.zalralix.xcelerate.interfaces;

// Stand-in for the host platform's site plan object: an asset that has a node in the site plan
// tree. Not the host's code.

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.IDBSerializable;

public interface ISitePlan
{
	IDBSerializable GetObjectId();

	Object GetObjectType();

	String GetSiteNodeId(ICS ics);

	void TrackDependencies(ICS ics, int depType);
}
