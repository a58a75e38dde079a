package com.zalralix.basic.interfaces;

// Stand-in for the host platform's IQueryList: a list of results given either by a query, run on
// first need, or by rows already at hand, together with the cache keys of its tables.
// Not the host's code.

public interface IQueryList
{
	ICacheKeys getCacheKeys();

	/** The query, or null when the rows were given. */
	IQuery getQuery();

	int getResultCount() throws AssetException;
	IListBasic getResults() throws AssetException;

	/** The rows of both lists, each distinct row once. */
	IQueryList merge(IQueryList other);

	/** As merge, where rows equal but for column keep the one with the larger number there. */
	IQueryList mergeMax(IQueryList other, String column);
}
