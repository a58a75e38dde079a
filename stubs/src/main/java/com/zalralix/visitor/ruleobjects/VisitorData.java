package com.zalralix.visitor.ruleobjects;

// Stand-in for the host platform's VisitorData: the engine object that stands for the visitor's
// data; every session's engine holds one. Not the host's code.

import com.zalralix.visitor.objects.EngineObject;

public class VisitorData extends EngineObject
{
	public VisitorData()
	{
		super(null);
	}
}
