package com.zalralix.basic.seed;

// Stand-in for the host platform's base of all seed tags: it keeps the attributes that nested
// tags hand up to their parent tag. Not the host's code.

import COM.FutureTense.Interfaces.ICS;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseSeed
{
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	/** The attributes nested tags leave on this tag. */
	public Object getAttributes(ICS ics) { return attributes; }
}
