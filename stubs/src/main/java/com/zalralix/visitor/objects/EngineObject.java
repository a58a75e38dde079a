package com.zalralix.visitor.objects;

// Stand-in for the host platform's EngineObject: an object the rule engine holds under a name
// (its class name when none is given). Not the host's code.

public class EngineObject
{
	final String name;

	public EngineObject(String name)
	{
		this.name = name == null ? getClass().getName() : name;
	}

	/** Tells the engine the object changed; the stand-in's engine keeps nothing to redo. */
	public void update()
	{
	}
}
