package com.fatwire.cs.core.search.query;

// Stand-in for the host platform's sort order of a search: a field and its direction. Not the
// host's code.

public interface SortOrder
{
	String getField();

	boolean isAscending();
}
