package com.zalralix.basic.common;

// Stand-in for what the host platform's fixed-size string lists (SingleStringList,
// TripleStringList, FourColumnStringList, the asset framework's AssetList) have in common: an
// array of text per column, rows set by index from 0. Not the host's code.

public abstract class StringColumnsList extends BaseList
{
	private final String[] names;
	protected String[][] columns;

	protected StringColumnsList(int count, String... names)
	{
		super(count);
		this.names = names;
		columns = new String[names.length][count];
	}

	/** Sets row i to the values, one a column. */
	protected void set(int i, String... values)
	{
		for (int c = 0; c < values.length; c++)
			columns[c][i] = values[c];
	}

	public int numColumns() { return names.length; }

	public String getColumnName(int i)
	{
		if (i < 0 || i >= names.length)
			return super.getColumnName(i);
		return names[i];
	}

	public Object getObject(String column) throws NoSuchFieldException
	{
		for (int c = 0; c < names.length; c++)
			if (names[c].equalsIgnoreCase(column))
				return currentRow < count ? columns[c][currentRow] : null;
		throw new NoSuchFieldException(column);
	}

	public void flush()
	{
		super.flush();
		columns = new String[names.length][0];
	}
}
