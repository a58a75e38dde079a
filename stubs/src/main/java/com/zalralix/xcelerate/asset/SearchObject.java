package com.zalralix.xcelerate.asset;

// Stand-in for the host platform's asset search under construction: the tables it joins, each
// under an alias, and the criteria that its WHERE clause joins with AND. Not the host's code.

import java.util.ArrayList;
import java.util.List;

public class SearchObject
{
	private final List<String> tables = new ArrayList<String>();
	private final List<String> criteria = new ArrayList<String>();

	/** Adds a table to the search; its alias. */
	public String addTable(String table)
	{
		tables.add(table + " t" + tables.size());
		return "t" + (tables.size() - 1);
	}

	public void addCriteria(String criterion) { criteria.add("(" + criterion + ")"); }
}
