package com.zalralix.basic.common;

// Stand-in for the host platform's TripleStringList: a list of three text columns whose rows are
// set by index from 0. Not the host's code.

public class TripleStringList extends StringColumnsList
{
	protected String[] column1Array;
	protected String[] column2Array;
	protected String[] column3Array;

	public TripleStringList(int count, String name1, String name2, String name3)
	{
		super(count, name1, name2, name3);
		column1Array = columns[0];
		column2Array = columns[1];
		column3Array = columns[2];
	}

	public void setRow(int i, String value1, String value2, String value3) { set(i, value1, value2, value3); }
}
