package com.zalralix.xcelerate.asset;

// Stand-in for the host platform's asset type: a row of the AssetType table, and the column names
// of the publication's asset type lists. Not the host's code.

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.objects.ContentCatalog;

public class AssetType
{
	/** The column that says whether assets of the type can be children in a site plan, and its true value. */
	public static final String CANBECHILD = "canbechild";
	public static final String CANBECHILDTRUE = "T";

	private final String name;

	AssetType(String name)
	{
		this.name = name;
	}

	/** The name of the type's main table. */
	public String getStorageName() { return name; }

	/** The AssetType rows whose columns equal the values of the list. */
	public static IList List(ICS ics, FTValList where, String listName)
	{
		return ContentCatalog.Lookup(ics, "AssetType", where, listName);
	}
}
