package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor engine: the definition of a scalar visitor attribute. Not the host's code.

public interface IScalarAttributeDef extends INamedObject
{
	String getAttributeCategory();

	int getType();

	int getLength();

	boolean isRequired();

	IAttributeValue getDefaultValue();

	/** Null when the attribute is unconstrained. */
	IAttributeValueConstraint getValueConstraint();
}
