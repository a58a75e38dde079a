package com.zalralix.assetframework.common;

// Stand-in for the asset framework's BaseList, the host's row cursor as the asset framework
// hands it out, with the id/value pair its lists keep rows of. Not the host's code.

public abstract class BaseList extends com.zalralix.basic.common.BaseList
{
	public BaseList(int count)
	{
		super(count);
	}

	/** A row of an id (an asset or attribute id) and a value. */
	protected static class AttrValue
	{
		private final String attr;
		private final String value;

		public AttrValue(String attr, String value)
		{
			this.attr = attr;
			this.value = value;
		}

		public String getAttr() { return attr; }
		public String getValue() { return value; }
	}
}
