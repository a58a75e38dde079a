package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor engine: a constraint on the values of an attribute; type -1 none, 0 range, 1 enumerated. Not the host's code.

public interface IAttributeValueConstraint
{
	int getType();

	String getAssetType();

	void setAssetType(String assetType);

	String getAssetAttribute();

	void setAssetAttribute(String assetAttribute);

	/** False when a bound or legal value did not parse, or a range ends before it starts. */
	boolean isValid();

	boolean isValidValue(IAttributeValue value);
}
