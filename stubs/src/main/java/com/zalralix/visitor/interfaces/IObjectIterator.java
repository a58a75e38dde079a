package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor engine: a list of objects; rows are numbered from 1. Not the host's code.

public interface IObjectIterator
{
	int numRows();

	void moveTo(int row);

	Object getObject();
}
