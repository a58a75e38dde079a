package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor engine: the definition of a history attribute: a named list of fields. Not the host's code.

public interface IHistoryAttributeDef extends INamedObject
{
	String getAttributeCategory();

	/** The fields by name; getObject gives each field definition. */
	INamedObjectIterator getAllFieldDefs();

	boolean isFieldDefined(IHistoryAttributeFieldDef field);
}
