package com.fatwire.realtime.util;

// Stand-in for the host platform's site helper: a site's id by name, from the host's Publication
// table (-1 when there is no such site or no such table). Not the host's code.

import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.TableList;

import java.sql.SQLException;

public class Util
{
	public static long getSiteId(ICS ics, String siteName)
	{
		try {
			TableList row = ((HostICS) ics).select("SELECT id FROM Publication WHERE name=?", siteName);
			return row.hasData() ? Long.parseLong(row.getValue("id")) : -1;
		} catch (SQLException | NoSuchFieldException e) {
			return -1;
		}
	}
}
