package com.zalralix.xcelerate.common;

// Stand-in for the host platform's TypeList: the asset types an asset allows, or all types. On a
// page it is held in the variables <name>:total and <name>:<n> (n from 0), and <name>:all "true"
// for all types. Not the host's code.

import COM.FutureTense.Interfaces.ICS;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

public class TypeList
{
	private Vector<String> types = new Vector<String>();
	private boolean all;

	public TypeList()
	{
	}

	public TypeList(ObjectInput in) throws IOException, ClassNotFoundException
	{
		all = in.readBoolean();
		types = (Vector<String>) in.readObject();
	}

	public void writeObject(ObjectOutput out) throws IOException
	{
		out.writeBoolean(all);
		out.writeObject(types);
	}

	public void addAssetType(String type)
	{
		if (!types.contains(type))
			types.add(type);
	}

	public void deleteAssetType(String type) { types.remove(type); }

	/** No type, and not all types. */
	public void clearAssetTypes()
	{
		types.clear();
		all = false;
	}

	public void setAll()
	{
		types.clear();
		all = true;
	}

	public boolean isAll() { return all; }

	/** The types, or null for all types. */
	public String[] getAllAssetTypes() { return all ? null : types.toArray(new String[0]); }

	public boolean hasType(String type) { return all || types.contains(type); }

	/** withAll: whether the all mark is written too. */
	public void scatter(ICS ics, String name, boolean withAll)
	{
		ics.SetVar(name + ":total", String.valueOf(types.size()));
		for (int i = 0; i < types.size(); i++)
			ics.SetVar(name + ":" + i, types.get(i));
		if (withAll)
			ics.SetVar(name + ":all", String.valueOf(all));
	}

	public void gather(ICS ics, String name, boolean withAll)
	{
		clearAssetTypes();
		String total = ics.GetVar(name + ":total");
		for (int i = 0; total != null && i < Integer.parseInt(total); i++)
			addAssetType(ics.GetVar(name + ":" + i));
		if (withAll && "true".equals(ics.GetVar(name + ":all")))
			setAll();
	}
}
