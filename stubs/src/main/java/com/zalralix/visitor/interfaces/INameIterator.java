package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor engine: a list of names. Not the host's code.

public interface INameIterator
{
	void set(String name);
}
