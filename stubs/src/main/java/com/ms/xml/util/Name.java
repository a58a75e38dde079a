package com.ms.xml.util;

// Stand-in for the host platform's XML name (of a tag or attribute). Not the host's code.

public class Name
{
	private final String name;

	public Name(String name)
	{
		this.name = name;
	}

	public String getName() { return name; }
}
