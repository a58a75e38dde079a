package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor engine: a constraint to a list of legal values. Not the host's code.

public interface IAttributeValueEnumConstraint extends IAttributeValueConstraint
{
	IValueIterator getLegalValues();

	void setLegalValues(IValueIterator values);
}
