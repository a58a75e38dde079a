package com.fatwire.assetapi.data;

// Stand-in for the host platform's asset id: asset type and numeric id. Not the host's code.

public class AssetId
{
	private final String type;
	private final long id;

	public AssetId(String type, long id)
	{
		this.type = type;
		this.id = id;
	}

	public String getType() { return type; }

	public long getId() { return id; }
}
