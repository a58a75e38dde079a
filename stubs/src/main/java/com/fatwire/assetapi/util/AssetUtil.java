package com.fatwire.assetapi.util;

// Stand-in for the host platform's asset API helpers. Not the host's code.

public class AssetUtil
{
	/** The key of an attribute definition in the shared cache: asset type and name. */
	public static String getCacheKey(String assetType, String name)
	{
		return assetType + ":" + name;
	}
}
