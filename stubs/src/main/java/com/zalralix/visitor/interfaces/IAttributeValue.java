package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor engine: a typed value of a visitor attribute (toString gives its text). Not the host's code.

import COM.FutureTense.Interfaces.ICS;

public interface IAttributeValue
{
	/** The value as a Java object: the object stored, or the parsed value. */
	Object getBlobAsObject(ICS ics);
}
