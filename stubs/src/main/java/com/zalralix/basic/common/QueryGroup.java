package com.zalralix.basic.common;

// Stand-in part: what the host's union and nested queries share, the queries they are made of.
// Not the host's code.

import com.zalralix.basic.interfaces.IQuery;

import java.util.Vector;

abstract class QueryGroup implements IQuery
{
	protected final Vector<IQuery> queries = new Vector<IQuery>();

	public void addQuery(IQuery query) { queries.add(query); }

	/** The largest alias count of the queries. */
	public int getMaxIDCount()
	{
		int max = 0;
		for (IQuery q : queries)
			max = Math.max(max, q.getMaxIDCount());
		return max;
	}
}
