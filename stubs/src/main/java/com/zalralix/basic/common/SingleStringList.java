package com.zalralix.basic.common;

// Stand-in for the host platform's SingleStringList: a list of one text column whose rows are set
// by index from 0. Not the host's code.

public class SingleStringList extends StringColumnsList
{
	public SingleStringList(int count, String column)
	{
		super(count, column);
	}

	public void setRow(int i, String value) { set(i, value); }
	public String getRow(int i) { return columns[0][i]; }
	public int getCount() { return count; }

	public String[] getArray()
	{
		String[] copy = new String[count];
		System.arraycopy(columns[0], 0, copy, 0, count);
		return copy;
	}
}
