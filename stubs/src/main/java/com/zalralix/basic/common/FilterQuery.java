package com.zalralix.basic.common;

// Stand-in for the host platform's FilterQuery: a query cut down to some of its columns.
// Not the host's code.

import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.IQuery;

public class FilterQuery implements IQuery
{
	private final IQuery query;
	private final String[] columns;

	public FilterQuery(IQuery query, String[] columns)
	{
		this.query = query;
		this.columns = columns;
	}

	public int getMaxIDCount() { return query.getMaxIDCount(); }

	public CompositeString getExistsClause(CompositeString column, String queryColumn) { return query.getExistsClause(column, queryColumn); }

	public String getQueryString(String[] columns, String unused1, String unused2, boolean distinct)
	{
		return query.getQueryString(columns == null ? this.columns : columns, null, null, distinct);
	}
}
