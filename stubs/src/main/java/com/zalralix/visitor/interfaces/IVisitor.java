package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor engine: a stored visitor. Not the host's code.

public interface IVisitor
{
	/** The visitor's scalar values, named by attribute. */
	INameValueIterator getScalarValues();
}
