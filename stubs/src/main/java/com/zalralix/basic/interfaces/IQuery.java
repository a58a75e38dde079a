package com.zalralix.basic.interfaces;

// Stand-in for the host platform's IQuery: a query whose SQL can be had with chosen columns, or as
// a condition tying an outer column to one of its columns. getMaxIDCount is the first alias
// number the query leaves free. Not the host's code.

public interface IQuery
{
	/** A condition true where column is among the values of this query's queryColumn. */
	CompositeString getExistsClause(CompositeString column, String queryColumn);

	int getMaxIDCount();

	/**
	 * The SELECT statement giving the named columns (all columns for null). The two middle
	 * arguments are null at every call; distinct true removes duplicate rows.
	 */
	String getQueryString(String[] columns, String unused1, String unused2, boolean distinct);
}
