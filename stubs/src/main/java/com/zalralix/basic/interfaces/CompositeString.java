package com.zalralix.basic.interfaces;

// Stand-in for the host platform's CompositeString: text with numbered references (table alias
// numbers) rendered as base + n by createString(base). Its string form is that of base 0.
// Not the host's code.

import java.util.ArrayList;
import java.util.List;

public class CompositeString
{
	final List<Object> parts;

	public CompositeString() { parts = new ArrayList<Object>(); }

	public CompositeString(CompositeStringBuffer b) { parts = new ArrayList<Object>(b.parts); }

	public String createString(int base)
	{
		StringBuilder sb = new StringBuilder();
		for (Object p : parts)
			sb.append(p instanceof Integer ? String.valueOf(base + (Integer) p) : p);
		return sb.toString();
	}

	public boolean isEmpty() { return createString(0).length() == 0; }

	public String toString() { return createString(0); }
}
