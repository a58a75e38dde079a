package com.fatwire.assetapi.data;

// Stand-in for the host platform's asset data as read by the data manager. Not the host's code.

import java.util.LinkedHashMap;
import java.util.Map;

public class AssetDataImpl implements AssetData
{
	private final AssetId id;
	final Map<String, AttributeData> attributes = new LinkedHashMap<String, AttributeData>();

	AssetDataImpl(AssetId id)
	{
		this.id = id;
	}

	public AssetId getAssetId() { return id; }

	public AttributeData getAttributeData(String name) { return attributes.get(name); }
}
