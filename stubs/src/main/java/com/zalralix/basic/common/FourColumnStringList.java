package com.zalralix.basic.common;

// Stand-in for the host platform's FourColumnStringList: a list of four text columns whose rows
// are set by index from 0. Not the host's code.

public class FourColumnStringList extends StringColumnsList
{
	protected String[] column1Array;
	protected String[] column2Array;
	protected String[] column3Array;
	protected String[] column4Array;

	public FourColumnStringList(int count, String name1, String name2, String name3, String name4)
	{
		super(count, name1, name2, name3, name4);
		column1Array = columns[0];
		column2Array = columns[1];
		column3Array = columns[2];
		column4Array = columns[3];
	}

	public void setRow(int i, String value1, String value2, String value3, String value4)
	{
		set(i, value1, value2, value3, value4);
	}
}
