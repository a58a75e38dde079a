package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor engine: an object with a name. Not the host's code.

public interface INamedObject
{
	String getName();
}
