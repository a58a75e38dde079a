package com.fatwire.assetapi.data;

// Stand-in for the host platform's asset data: an asset's id and its attributes. Not the host's code.

public interface AssetData
{
	AssetId getAssetId();

	AttributeData getAttributeData(String name);
}
