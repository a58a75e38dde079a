package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor engine: a list of named objects; rows are numbered from 1. Not the host's code.

public interface INamedObjectIterator
{
	boolean moveToRow(int how, int row);

	String getName();

	INamedObject getObject();
}
