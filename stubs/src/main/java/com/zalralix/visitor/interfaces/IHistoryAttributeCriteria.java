package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor engine: field values that history records must have to be counted. Not the host's code.

public interface IHistoryAttributeCriteria
{
	void set(String field, String value);
}
