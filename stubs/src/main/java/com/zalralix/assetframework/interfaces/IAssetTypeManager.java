package com.zalralix.assetframework.interfaces;

// Stand-in for the host platform's asset type registry. Not the host's code.

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface IAssetTypeManager
{
	/** The registered types (column assettype) whose manager is of the named interface or class; all when null. */
	IList getAllAssetManagerNames(String managerInterface);

	/** The manager of the type, set up; null when the type is not registered. */
	IAssetManager locateAssetManager(String assetType) throws AssetException;
}
