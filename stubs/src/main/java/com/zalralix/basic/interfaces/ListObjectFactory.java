package com.zalralix.basic.interfaces;

// Stand-in for the host platform's ListObjectFactory, which hands out list builders.
// Not the host's code.

import com.zalralix.basic.listobject.ListObject;

public class ListObjectFactory
{
	public static IListObject newListObject()
	{
		return new ListObject();
	}
}
