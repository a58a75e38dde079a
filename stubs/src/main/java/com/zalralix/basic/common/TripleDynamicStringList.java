package com.zalralix.basic.common;

// Stand-in for the host platform's TripleDynamicStringList: a list of three text columns that
// grows a row at a time. Not the host's code.

import COM.FutureTense.Interfaces.TableList;

public class TripleDynamicStringList extends TableList
{
	public TripleDynamicStringList(String name1, String name2, String name3)
	{
		super(null, new String[] { name1, name2, name3 });
	}

	public void addRow(String value1, String value2, String value3)
	{
		addRow(new Object[] { value1, value2, value3 });
	}
}
