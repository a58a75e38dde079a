package com.zalralix.basic.common;

// Stand-in for the host platform's DoubleStringList: a list of two text columns whose rows are
// set by index from 0. Not the host's code.

public class DoubleStringList extends StringColumnsList
{
	public DoubleStringList(int count, String name1, String name2)
	{
		super(count, name1, name2);
	}

	public void setRow(int i, String value1, String value2) { set(i, value1, value2); }

	/** A row whose second column stays empty. */
	public void setRow(int i, String value1) { set(i, value1, null); }
}
