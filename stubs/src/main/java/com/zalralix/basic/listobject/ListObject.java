package com.zalralix.basic.listobject;

// Stand-in for the host platform's ListObject: builds a list a row at a time; values go into the
// row the last startNewRow began, by column index from 0 or by name. Not the host's code.

import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.TableList;

import com.zalralix.basic.interfaces.IListObject;

public class ListObject implements IListObject
{
	private TableList list;
	private Object[] row;

	public void setColumns(String columns)
	{
		list = new TableList(null, columns.split(","));
	}

	public int getColumnCount() { return list.numColumns(); }

	public void startNewRow()
	{
		row = new Object[list.numColumns()];
		list.addRow(row);
	}

	public void setColumnValue(int column, String value) { row[column] = value; }

	public void setColumnValue(String column, String value) throws NoSuchFieldException
	{
		for (int i = 0; i < row.length; i++)
			if (list.getColumnName(i).equalsIgnoreCase(column))
			{
				row[i] = value;
				return;
			}
		throw new NoSuchFieldException(column);
	}

	public IList getList() { return list; }
}
