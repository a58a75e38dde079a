package com.zalralix.framework.objects;

// Stand-in for the host platform's content catalog lookup: the rows of a table whose columns
// equal the values of the list. Not the host's code.

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ContentCatalog
{
	/** The matching rows, under the list name when one is given; null and errno -100 when the table cannot be read. */
	public static IList Lookup(ICS ics, String table, FTValList where, String listName)
	{
		StringBuilder sql = new StringBuilder("SELECT * FROM " + table);
		List<Object> values = new ArrayList<Object>();
		for (Enumeration e = where.keys(); e.hasMoreElements();) {
			String column = (String) e.nextElement();
			sql.append(values.isEmpty() ? " WHERE " : " AND ").append(column).append("=?");
			values.add(where.getValString(column));
		}
		try {
			IList rows = ((HostICS) ics).select(sql.toString(), values.toArray());
			if (listName != null)
				ics.RegisterList(listName, rows);
			return rows;
		} catch (SQLException e) {
			ics.SetErrno(-100);
			return null;
		}
	}
}
