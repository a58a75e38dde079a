package com.zalralix.basic.interfaces;

// Stand-in for the host platform's IListObject: builds a list a row at a time under columns
// named in one comma-separated string. Not the host's code.

import COM.FutureTense.Interfaces.IList;

public interface IListObject
{
	void setColumns(String columns);
	int getColumnCount();
	void startNewRow();
	void setColumnValue(int column, String value);
	void setColumnValue(String column, String value) throws NoSuchFieldException;
	IList getList();
}
