package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's SessionManagerFactory: reads the session store that
// objects.Factory writes. Not the host's code.

import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.visitor.objects.Factory;

import java.sql.PreparedStatement;

public class SessionManagerFactory
{
	public static ISessionManager getSessionManager(ICS ics)
	{
		return (objectID, start, end) -> {
			try (PreparedStatement ps = Factory.open(ics).prepareStatement("SELECT sessionid, saved AS sessiondate FROM VMSessionObjects WHERE objectid=? AND saved BETWEEN ? AND ? ORDER BY saved")) {
				ps.setString(1, objectID);
				ps.setLong(2, start);
				ps.setLong(3, end);
				return HostICS.toList("sessions", ps.executeQuery());
			}
		};
	}
}
