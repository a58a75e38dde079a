package com.zalralix.basic.common;

// Stand-in for the host platform's NestedSubQuery: the rows of its first query whose key column
// (the first column asked for, assetid when none are) every other query also gives.
// Not the host's code.

import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;

public class NestedSubQuery extends QueryGroup
{
	public CompositeString getExistsClause(CompositeString column, String queryColumn)
	{
		CompositeStringBuffer sb = new CompositeStringBuffer().append("(");
		for (int i = 0; i < queries.size(); i++)
			sb.append(i == 0 ? "" : " AND ").append(queries.get(i).getExistsClause(column, queryColumn));
		return new CompositeString(sb.append(")"));
	}

	public String getQueryString(String[] columns, String unused1, String unused2, boolean distinct)
	{
		String key = columns == null ? "assetid" : columns[0];
		CompositeStringBuffer sb = new CompositeStringBuffer().append("SELECT * FROM (").append(queries.get(0).getQueryString(columns, null, null, distinct)).append(") n");
		for (int i = 1; i < queries.size(); i++)
			sb.append(i == 1 ? " WHERE " : " AND ").append(queries.get(i).getExistsClause(SimpleQuery.text("n." + key), key));
		return new CompositeString(sb).toString();
	}
}
