package com.zalralix.gator.searchstate;

import com.zalralix.assetframework.common.SingleStringList;

/**
 * This class is an implementation of a single string list used for managing a list of values. Values in the list are
 * accessible as an array of strings.
 */
public class ValueList extends SingleStringList
{
	/**
	 * values must hold at least count entries; only the first count are stored, in the single
	 * column "value".
	 */
	public ValueList(int count, String[] values)
	{
		super(count, "value");

		for (int i = 0; i < count; ++i)
			super.setRow(i, values[i]);
	}

	/**
	 * Copies each row into a new list of the same size.
	 */
	public ValueList(ValueList x)
	{
		super(x.getCount(), "value");

		int count = x.getCount();

		for (int i = 0; i < count; ++i)
			super.setRow(i, x.getRow(i));
	}

	public String getValue(int index)
	{
		return super.getRow(index);
	}

	public String[] getValueArray()
	{
		return super.getArray();
	}
}
