package com.zalralix.basic.common;

// Stand-in for the host platform's BaseList: the row cursor under the host's in-memory lists.
// count is the number of rows, currentRow the index of the current one from 0; a subclass says
// what its columns are and what a cell holds. Not the host's code.

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;

import com.zalralix.basic.interfaces.IListBasic;

public abstract class BaseList implements IListBasic
{
	protected int count;
	protected int currentRow;
	protected String name;

	public BaseList(int count)
	{
		this.count = count;
	}

	public String getName() { return name; }
	public void rename(String name) { this.name = name; }

	/** Counts one more row, at the end. */
	public void append() { ++count; }

	public boolean hasData() { return count > 0; }
	public int numRows() { return count; }
	public int numColumns() { return 0; }
	public String getColumnName(int i) { throw new ArrayIndexOutOfBoundsException("List " + name + " has no column " + i); }
	public int numIndirectColumns() { return 0; }
	public String getIndirectColumnName(int i) { return null; }

	public boolean moveTo(int row) { return moveToRow(3, row); }

	public boolean moveToRow(int how, int row)
	{
		int target;
		switch (how) {
		case 0: target = 0; break;
		case 1: target = currentRow + 1; break;
		case -1: target = currentRow - 1; break;
		case -2: target = count - 1; break;
		case 3: target = row - 1; break;
		default: return false;
		}
		if (target < 0 || target >= count)
			return false;
		currentRow = target;
		return true;
	}

	public Object getObject(String column) throws NoSuchFieldException { throw new NoSuchFieldException(column); }

	public String getValue(String column) throws NoSuchFieldException
	{
		Object o = getObject(column);
		if (o instanceof byte[])
			return new String((byte[]) o);
		return o == null ? null : o.toString();
	}

	public byte[] getFileData(String column) throws NoSuchFieldException
	{
		Object o = getObject(column);
		if (o == null || o instanceof byte[])
			return (byte[]) o;
		return o.toString().getBytes();
	}

	public FTVAL getFileContents(String column) throws NoSuchFieldException
	{
		FTValList holder = new FTValList();
		holder.setValBLOB(column, getFileData(column));
		return holder.getVal(column);
	}

	public String getFileString(String column) throws NoSuchFieldException { return getValue(column); }

	public void flush()
	{
		count = 0;
		currentRow = 0;
	}
}
