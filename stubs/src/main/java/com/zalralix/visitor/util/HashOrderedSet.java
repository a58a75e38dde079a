package com.zalralix.visitor.util;

// Stand-in for the host platform's HashOrderedSet: a set that keeps its items (equal ones once)
// in the order they were set, until sort puts them in the order a compare gives (items that
// compare equal keep their order). Not the host's code.

import java.util.Enumeration;
import java.util.Vector;

public class HashOrderedSet
{
	private final Vector<Object> items;

	/** The compare given here is not used; sort takes its own. */
	public HashOrderedSet(int capacity, int increment, IHashOrderedSetCompare compare)
	{
		items = new Vector<Object>(capacity, increment);
	}

	public void set(Object item)
	{
		if (!items.contains(item))
			items.addElement(item);
	}

	public void sort(IHashOrderedSetCompare compare)
	{
		items.sort(compare::compareTo);
	}

	public Enumeration elements()
	{
		return items.elements();
	}
}
