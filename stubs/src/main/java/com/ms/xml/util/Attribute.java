package com.ms.xml.util;

// Stand-in for the host platform's XML attribute: its name and its text value. Not the host's code.

public class Attribute
{
	private final Name name;
	private final String value;

	public Attribute(Name name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public Name getName() { return name; }

	public Object getValue() { return value; }
}
