package com.zalralix.basic.common;

// Stand-in for the host platform's GeneralListCopy: a list holding a copy of every row of another
// list (a query result, say), under the same name and columns, that stays readable when the
// source is gone. With copyData the file contents (byte arrays) are copied too, else shared.
// Reading the source moves its cursor. Not the host's code.

import COM.FutureTense.Interfaces.TableList;

import com.zalralix.basic.interfaces.IListBasic;

public class GeneralListCopy extends TableList
{
	public GeneralListCopy(IListBasic source, boolean copyData)
	{
		super(source.getName(), columnNames(source));
		if (source instanceof TableList)
			setUploadDir(((TableList) source).getUploadDir());
		try
		{
			for (int r = 1; source.moveToRow(3, r); r++)
			{
				Object[] row = new Object[numColumns()];
				for (int c = 0; c < row.length; c++)
				{
					row[c] = source.getObject(getColumnName(c));
					if (copyData && row[c] instanceof byte[])
						row[c] = ((byte[]) row[c]).clone();
				}
				addRow(row);
			}
		}
		catch (NoSuchFieldException e)
		{
			// the source names its own columns, so only a broken source gets here
			throw new IllegalStateException(e);
		}
	}

	private static String[] columnNames(IListBasic source)
	{
		String[] names = new String[source.numColumns()];
		for (int c = 0; c < names.length; c++)
			names[c] = source.getColumnName(c);
		return names;
	}
}
