package com.fatwire.search.query;

// Stand-in for the host platform's sort order. Not the host's code.

import com.fatwire.cs.core.search.query.SortOrder;

public class SortOrderImpl implements SortOrder
{
	private final String field;
	private final boolean ascending;

	public SortOrderImpl(String field, boolean ascending)
	{
		this.field = field;
		this.ascending = ascending;
	}

	public String getField() { return field; }

	public boolean isAscending() { return ascending; }
}
