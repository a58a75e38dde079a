package com.zalralix.basic.common;

// Stand-in for the host platform's BetterSimpleQuery: a SimpleQuery whose tables, condition and
// column expressions hold alias references (see CompositeString); maxIDCount is the first alias
// number it leaves free. Not the host's code.

import com.zalralix.basic.interfaces.CompositeString;

public class BetterSimpleQuery extends SimpleQuery
{
	public BetterSimpleQuery(boolean distinct, CompositeString tables, CompositeString where)
	{
		this(distinct, tables, where, 0);
	}

	/** @param where the condition, or null for none */
	public BetterSimpleQuery(boolean distinct, CompositeString tables, CompositeString where, int maxIDCount)
	{
		super(distinct, tables, where, maxIDCount);
	}
}
