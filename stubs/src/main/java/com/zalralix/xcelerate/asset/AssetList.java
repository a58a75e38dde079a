package com.zalralix.xcelerate.asset;

// Stand-in for the host platform's list of the assets an asset depends on: DependentAsset rows
// of asset type, id and dependency type. Not the host's code.

import COM.FutureTense.Interfaces.ICS;

import java.util.ArrayList;

public class AssetList extends ArrayList<Object>
{
	public AssetList(ICS ics)
	{
	}
}
