package com.zalralix.visitor.objects;

// Stand-in for the host platform's TransientContextObject: a session object that is never
// stored. Not the host's code.

public class TransientContextObject extends EngineObject
{
	public TransientContextObject()
	{
		super(null);
	}
}
