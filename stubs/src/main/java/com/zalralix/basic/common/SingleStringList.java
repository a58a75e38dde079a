package com.zalralix.basic.common;

// Stand-in for the host platform's SingleStringList: a list of one text column whose rows are set
// by index from 0. Not the host's code.

public class SingleStringList extends BaseList
{
	private final String column;
	private String[] rows;

	public SingleStringList(int count, String column)
	{
		super(count);
		this.column = column;
		rows = new String[count];
	}

	public void setRow(int i, String value) { rows[i] = value; }
	public String getRow(int i) { return rows[i]; }
	public int getCount() { return count; }

	public String[] getArray()
	{
		String[] copy = new String[count];
		System.arraycopy(rows, 0, copy, 0, count);
		return copy;
	}

	public int numColumns() { return 1; }

	public String getColumnName(int i)
	{
		if (i != 0)
			return super.getColumnName(i);
		return column;
	}

	public Object getObject(String name) throws NoSuchFieldException
	{
		if (!column.equalsIgnoreCase(name))
			throw new NoSuchFieldException(name);
		return currentRow < count ? rows[currentRow] : null;
	}

	public void flush()
	{
		super.flush();
		rows = new String[0];
	}
}
