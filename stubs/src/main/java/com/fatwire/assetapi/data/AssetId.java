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

	/** Ids of the same asset are equal (the queue of a save's events keeps one event an asset). */
	public boolean equals(Object o) { return o instanceof AssetId && ((AssetId) o).type.equals(type) && ((AssetId) o).id == id; }

	public int hashCode() { return type.hashCode() * 31 + Long.hashCode(id); }
}
