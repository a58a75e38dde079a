package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor data connection: the definitions of scalar and
// history attributes and of history fields, and per visitor the scalar values, history records,
// aliases and access ids. Value types: 0 boolean, 1 string, 2 short, 3 int, 4 long, 5 double,
// 6 date, 7 time, 8 timestamp, 9 blob (any object), 10 money. Not the host's code.

import com.zalralix.basic.interfaces.AssetException;

public interface IVisitorDataConnection
{
	/** Null when the text does not parse as the type. */
	IAttributeValue createAttributeValue(int type, String text);

	/** A blob value holding the object. */
	IAttributeValue createAttributeValue(Object value);

	IAttributeValueConstraint createAttributeValueConstraint(int type);

	IValueIterator createValueIterator();

	INameIterator createNameIterator();

	void createAttributeCategory(String name, String description);

	/** Null when the name is taken. */
	IScalarAttributeDef createScalarAttributeDef(String name, String description, String category, int type,
		int length, boolean required, IAttributeValue defaultValue, IAttributeValueConstraint constraint);

	IScalarAttributeDef getScalarAttributeDef(String name);

	String getScalarAttributeCategory(String name);

	/** The definitions of the category, or all of them for null. */
	INamedObjectIterator getAllScalarAttributeDefObjects(String category);

	boolean removeScalarAttributeDef(String name);

	/** Null when the name is taken. */
	IHistoryAttributeFieldDef createHistoryAttributeFieldDef(String name, String description, String category,
		int type, int length, boolean required, IAttributeValue defaultValue, IAttributeValueConstraint constraint,
		boolean key, boolean requiredConstraint);

	IHistoryAttributeFieldDef getHistoryAttributeFieldDef(String name);

	boolean removeHistoryAttributeFieldDef(String name);

	/** Null when the name is taken. */
	IHistoryAttributeDef createHistoryAttributeDef(String name, String description, String category);

	IHistoryAttributeDef getHistoryAttributeDef(String name);

	String getHistoryAttributeCategory(String name);

	INamedObjectIterator getAllHistoryAttributeDefObjects(String category);

	/** Adds the named fields; false when the attribute or one of the fields is not defined. */
	boolean setFieldDefs(String name, INameIterator fields);

	void removeFieldDefs(String name, INameIterator fields);

	boolean removeHistoryAttributeDef(String name);

	/** Records the visitor as active now, storing it first if new; data (null in the code) is not kept. */
	void createVisitor(String visitorID, Object data);

	/** Null when the visitor is not stored. */
	IVisitor getVisitor(String visitorID);

	/** A null value clears it. */
	void setScalarValue(String visitorID, String name, IAttributeValue value) throws AssetException;

	/** The stored value, else the definition's default, else null. */
	IAttributeValue getScalarValue(String visitorID, String name);

	/** Null when the history attribute is not defined. */
	IHistoryAttributeValue createHistoryAttributeValue(String name);

	void insertHistoryAttribute(String visitorID, IHistoryAttributeValue value) throws AssetException;

	/** Null when the history attribute is not defined. */
	IHistoryAttributeCriteria createHistoryAttributeCriteria(String name);

	int getCountOfHistoryAttribute(String visitorID, String name, IHistoryAttributeCriteria criteria, long start, long end);

	/** 0 when no record matches. */
	long getOldestHistoryTimestamp(String visitorID, String name, IHistoryAttributeCriteria criteria, long start, long end);

	long getNewestHistoryTimestamp(String visitorID, String name, IHistoryAttributeCriteria criteria, long start, long end);

	/** The sum of a numeric field over the matching records. */
	Object getSumForTimePeriodOfHistoryAttribute(String visitorID, String name, String field,
		IHistoryAttributeCriteria criteria, long start, long end) throws AssetException;

	/** The records as IHistoryAttributeValue objects, oldest first. */
	IObjectIterator getHistoryAttributeValues(String visitorID, String name, IHistoryAttributeCriteria criteria,
		long start, long end);

	/** False when the visitor is not stored. */
	boolean setAlias(String visitorID, String key, String value);

	String getAlias(String visitorID, String key);

	void removeAlias(String visitorID, String key);

	/** The access id of the current visitor under the key; null removes it. */
	void setAccessID(String key, String id);

	String getAccessID(String key);

	/** Removes the visitors not active since the time (milliseconds), with all their data. */
	void removeInactiveVisitors(String since);

	/** Merges each visitor not active since the time into the most recently active visitor sharing an access id. */
	void mergeLinkedVisitors(String since);
}
