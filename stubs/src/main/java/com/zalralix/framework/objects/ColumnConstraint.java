package com.zalralix.framework.objects;

// Stand-in for the host platform's column constraint: 1 NULL, 3 UNIQUE NOT NULL.
// Not the host's code.

import COM.FutureTense.Interfaces.ICS;

public class ColumnConstraint
{
	private final String sql;

	public ColumnConstraint(ICS ics, int kind)
	{
		sql = kind == 1 ? ics.GetProperty("cc.null") : "UNIQUE NOT NULL";
	}

	public String toString() { return sql; }
}
