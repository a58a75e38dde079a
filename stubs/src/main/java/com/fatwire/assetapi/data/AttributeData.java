package com.fatwire.assetapi.data;

// Stand-in for the host platform's value(s) of one attribute of an asset. Not the host's code.

import java.util.List;

import com.fatwire.assetapi.def.AttributeTypeEnum;

public class AttributeData
{
	private final String name;
	private final AttributeTypeEnum type;
	private final List<Object> values;

	AttributeData(String name, AttributeTypeEnum type, List<Object> values)
	{
		this.name = name;
		this.type = type;
		this.values = values;
	}

	public String getAttributeName() { return name; }

	public AttributeTypeEnum getType() { return type; }

	public List<Object> getDataAsList() { return values; }
}
