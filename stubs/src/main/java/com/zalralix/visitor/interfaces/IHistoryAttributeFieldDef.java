package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor engine: the definition of a field of history attributes. Not the host's code.

public interface IHistoryAttributeFieldDef extends INamedObject
{
	int getType();

	int getLength();

	boolean isRequired();

	IAttributeValue getDefaultValue();

	/** Null when the field is unconstrained. */
	IAttributeValueConstraint getValueConstraint();

	boolean isKey();

	boolean isRequiredConstraint();
}
