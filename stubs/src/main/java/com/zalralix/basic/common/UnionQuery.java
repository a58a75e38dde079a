package com.zalralix.basic.common;

// Stand-in for the host platform's UnionQuery: the rows of any of its queries (SQL UNION).
// Not the host's code.

import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.IQuery;

public class UnionQuery extends QueryGroup
{
	public CompositeString getExistsClause(CompositeString column, String queryColumn)
	{
		return new CompositeString(new CompositeStringBuffer().append(column).append(" IN (").append(getQueryString(new String[] { queryColumn }, null, null, false)).append(")"));
	}

	public String getQueryString(String[] columns, String unused1, String unused2, boolean distinct)
	{
		StringBuilder sb = new StringBuilder();
		for (IQuery q : queries)
			sb.append(sb.length() == 0 ? "" : " UNION ").append(q.getQueryString(columns, null, null, distinct));
		return sb.toString();
	}
}
