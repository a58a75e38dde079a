package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor engine: one history record being built or read: a value per field. Not the host's code.

public interface IHistoryAttributeValue
{
	void setFieldValue(IHistoryAttributeFieldDef field, IAttributeValue value);

	INameValueIterator getFieldValues();
}
