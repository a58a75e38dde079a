package com.zalralix.framework.objects;

// Stand-in for the host platform's column definition: name, SQL type (java.sql.Types), length
// and constraints, which asset managers hand to the install of their main table. Not the
// host's code.

import COM.FutureTense.Interfaces.ICS;

import java.sql.JDBCType;
import java.util.Vector;

public class ColumnDefinition
{
	private final String name;
	private final String sql;

	public ColumnDefinition(ICS ics, String name, int sqlType, Integer length, Object defaultValue, Vector constraints)
	{
		this.name = name;
		StringBuilder b = new StringBuilder(JDBCType.valueOf(sqlType).getName());
		if (length != null)
			b.append('(').append(length).append(')');
		for (int i = 0; constraints != null && i < constraints.size(); i++)
			b.append(' ').append(constraints.elementAt(i));
		sql = b.toString();
	}

	public String getName() { return name; }

	/** The column's type and constraints as SQL. */
	public String getSQL() { return sql; }
}
