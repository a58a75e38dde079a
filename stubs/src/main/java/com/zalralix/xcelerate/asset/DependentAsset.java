package com.zalralix.xcelerate.asset;

// Stand-in for the host platform's DependentAsset: one entry of an asset's dependency list (see
// AssetList), an asset type and id with the dependency type. Not the host's code.

import com.zalralix.basic.interfaces.IDBSerializable;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class DependentAsset
{
	private final String assetType, id, depType;

	public DependentAsset(String assetType, String id, String depType)
	{
		this.assetType = assetType;
		this.id = id;
		this.depType = depType;
	}

	/** The asset's id; its string form is the number. */
	public IDBSerializable getId()
	{
		return new IDBSerializable()
		{
			public String toString() { return id; }

			public void writeObject(ObjectOutputStream out) throws IOException { out.writeObject(id); }
		};
	}
}
