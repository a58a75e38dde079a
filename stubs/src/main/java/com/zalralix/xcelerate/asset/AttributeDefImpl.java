package com.zalralix.xcelerate.asset;

// Stand-in for the host platform's attribute definition of an asset type's field. Not the host's
// code.

import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.assetapi.def.AttributeTypeEnum;

public class AttributeDefImpl extends AttributeDef
{
	public AttributeDefImpl(String name, AttributeTypeEnum type)
	{
		this(name, "", type, false);
	}

	public AttributeDefImpl(String name, String description, AttributeTypeEnum type, boolean required)
	{
		super(name, description, type, required);
	}
}
