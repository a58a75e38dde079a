package com.fatwire.assetapi.def;

// Stand-in for the host platform's attribute definition: name, description, data type, whether
// required, whether metadata, and its properties. Not the host's code.

public class AttributeDef
{
	private final String name;
	private final String description;
	private final AttributeTypeEnum type;
	private final boolean required;
	private boolean metadata;
	private AttributeDefProperties properties;

	public AttributeDef(String name, String description, AttributeTypeEnum type, boolean required)
	{
		this.name = name;
		this.description = description;
		this.type = type;
		this.required = required;
	}

	public String getName() { return name; }

	public void setIsMetadataAttribute(boolean metadata) { this.metadata = metadata; }

	public void setProperties(AttributeDefProperties properties) { this.properties = properties; }
}
