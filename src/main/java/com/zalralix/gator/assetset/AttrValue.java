package com.zalralix.gator.assetset;

/**
 * A row of an AttrValueList: an id and a value.
 */
public class AttrValue
{
	private final String attr;
	private final String value;

	public AttrValue(String attr, String value)
	{
		this.attr = attr;
		this.value = value;
	}

	public String getAttr()
	{
		return attr;
	}

	public String getValue()
	{
		return value;
	}
}
