package com.zalralix.xcelerate.asset;

// Stand-in for the host platform's description of a main-table column that an asset type adds:
// name, SQL type (java.sql.Types), length, whether it must have a value and be unique, and its
// display name. Not the host's code.

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;

import java.util.Vector;

public class AssetColDef
{
	private final String name;
	private final int sqlType;
	private final int length;
	private final boolean required;
	private final boolean unique;

	public AssetColDef(String name, int sqlType, int length, boolean required, boolean unique, String displayName)
	{
		this.name = name;
		this.sqlType = sqlType;
		this.length = length;
		this.required = required;
		this.unique = unique;
	}

	/** The column for install: NULL unless required; UNIQUE NOT NULL when unique. */
	public ColumnDefinition makeColDef(ICS ics)
	{
		Vector constraints = new Vector();
		if (unique)
			constraints.addElement(new ColumnConstraint(ics, 3));
		else if (!required)
			constraints.addElement(new ColumnConstraint(ics, 1));
		else
			constraints.addElement("NOT NULL");
		return new ColumnDefinition(ics, name, sqlType, length, null, constraints);
	}
}
