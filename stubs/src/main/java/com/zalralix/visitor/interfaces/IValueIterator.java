package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor engine: a list of values; rows are numbered from 1, the column is "value". Not the host's code.

public interface IValueIterator
{
	void set(IAttributeValue value);

	boolean moveToRow(int how, int row);

	String getValue(String column) throws NoSuchFieldException;
}
