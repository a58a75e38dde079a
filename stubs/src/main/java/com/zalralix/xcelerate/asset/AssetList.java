package com.zalralix.xcelerate.asset;

// Stand-in for the host platform's list of the assets an asset depends on: DependentAsset rows
// of asset type, id and dependency type. Not the host's code.

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import java.util.ArrayList;

public class AssetList extends ArrayList<DependentAsset>
{
	public AssetList(ICS ics)
	{
	}

	/** Adds the objects of the site plan nodes in the list (otype, oid) with the dependency type. */
	public void add(ICS ics, IList nodes, Object depType, AssetType type)
	{
		for (int r = 1; nodes != null && nodes.moveToRow(3, r); r++)
			try {
				add(new DependentAsset(nodes.getValue("otype"), nodes.getValue("oid"), (String) depType));
			} catch (NoSuchFieldException e) {
				ics.SetErrno(-13050);
			}
	}
}
