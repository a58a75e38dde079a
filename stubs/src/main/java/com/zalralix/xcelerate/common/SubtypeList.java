package com.zalralix.xcelerate.common;

// Stand-in for the host platform's list of the subtypes an asset allows. Not the host's code.

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.xcelerate.interfaces.ISubtypeList;

import java.io.Serializable;
import java.util.Vector;

public class SubtypeList implements ISubtypeList, Serializable
{
	private final Vector<String> subtypes = new Vector<String>();

	public void addType(String subtype) { subtypes.add(subtype); }

	public String[] getAllSubtypes() { return subtypes.toArray(new String[0]); }

	public void gather(ICS ics, String name)
	{
		subtypes.clear();
		IList list = ics.GetList(name);
		try {
			for (int r = 1; list != null && list.moveTo(r); r++)
				addType(list.getValue("subtype"));
		} catch (NoSuchFieldException e) {
			ics.LogMsg("subtypes: " + e);
		}
	}

	public void scatter(ICS ics, String name)
	{
		SingleStringList list = new SingleStringList(subtypes.size(), "subtype");
		for (int i = 0; i < subtypes.size(); i++)
			list.setRow(i, subtypes.get(i));
		ics.RegisterList(name, list);
	}
}
