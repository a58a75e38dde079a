package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor engine: a range constraint, either bound may be unset. Not the host's code.

public interface IAttributeValueRangeConstraint extends IAttributeValueConstraint
{
	IAttributeValue getStart();

	void setStart(IAttributeValue start);

	IAttributeValue getEnd();

	void setEnd(IAttributeValue end);
}
