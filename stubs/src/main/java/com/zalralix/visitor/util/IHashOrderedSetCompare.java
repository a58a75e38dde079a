package com.zalralix.visitor.util;

// Stand-in for the host platform's order of a HashOrderedSet. Not the host's code.

public interface IHashOrderedSetCompare
{
	/** Negative, zero or positive as o1 comes before, with or after o2. */
	int compareTo(Object o1, Object o2);
}
