package com.fatwire.cs.core.properties;

// Stand-in for the host platform's property description: a property's name, help text, default
// value and group, as the property screen shows them. Not the host's code.

public class Description
{
	public final String name;
	public final String help;
	public final String defaultValue;
	public final String group;

	public Description(String name, String help, String defaultValue, String group)
	{
		this.name = name;
		this.help = help;
		this.defaultValue = defaultValue;
		this.group = group;
	}
}
