package com.zalralix.basic.interfaces;

// Stand-in for the host platform's CompositeStringBuffer: builds a CompositeString out of text and
// numbered references (table alias numbers) that are rendered only when the string is made.
// Not the host's code.

import java.util.ArrayList;
import java.util.List;

public class CompositeStringBuffer
{
	/** Strings and, as Integers, references. */
	final List<Object> parts = new ArrayList<Object>();

	/** Appends a CompositeString with its references kept, anything else as its text. */
	public CompositeStringBuffer append(Object o)
	{
		if (o instanceof CompositeString)
			parts.addAll(((CompositeString) o).parts);
		else
			parts.add(String.valueOf(o));
		return this;
	}

	public CompositeStringBuffer appendReference(int n)
	{
		parts.add(Integer.valueOf(n));
		return this;
	}
}
