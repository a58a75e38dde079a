package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor engine: a list of named values; rows are numbered from 1, the columns are "name" and "value". Not the host's code.

public interface INameValueIterator
{
	boolean moveToRow(int how, int row);

	String getName() throws NoSuchFieldException;

	IAttributeValue getValue();

	String getValue(String column) throws NoSuchFieldException;
}
