package com.fatwire.cs.core.search.data;

// Stand-in for the host platform's search result row: its values by column. Not the host's code.

import java.util.Map;

public class ResultRow
{
	private final Map<String, String> values;

	public ResultRow(Map<String, String> values)
	{
		this.values = values;
	}

	/** Null for a column the row lacks. */
	public IndexData getIndexData(String column) { return values.containsKey(column) ? new IndexData(values.get(column)) : null; }
}
