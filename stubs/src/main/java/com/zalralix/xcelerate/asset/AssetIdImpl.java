package com.zalralix.xcelerate.asset;

// Stand-in for the host platform's asset id implementation. Not the host's code.

import com.fatwire.assetapi.data.AssetId;

public class AssetIdImpl extends AssetId
{
	public AssetIdImpl(String assetType, long id)
	{
		super(assetType, id);
	}
}
