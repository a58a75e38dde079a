package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's ISessionManager. Not the host's code.

import COM.FutureTense.Interfaces.IList;

import java.sql.SQLException;

public interface ISessionManager
{
	/** The sessions whose object of that id was last stored from start to end (ms): columns sessionid, sessiondate. */
	IList getAbandonedObjects(String objectID, long start, long end) throws SQLException;
}
