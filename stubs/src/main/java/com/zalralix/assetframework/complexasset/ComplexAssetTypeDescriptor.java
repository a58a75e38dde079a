package com.zalralix.assetframework.complexasset;

// Stand-in for the host platform's descriptor of an asset type: its name, which must be in the
// asset type registry; the type's own descriptors add what they keep. Not the host's code.

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;

public class ComplexAssetTypeDescriptor implements IAssetTypeDescriptor
{
	private final String assetType;

	public ComplexAssetTypeDescriptor(String assetType) { this.assetType = assetType; }

	public String getAssetType() { return assetType; }

	public void read(ICS ics) throws AssetException
	{
		if (AssetTypeManagerFactory.getATM(ics).locateAssetManager(assetType) == null)
			throw new AssetException("No asset type " + assetType);
	}

	/** The registry row is the host's part; it is written when the type is registered. */
	public void save(ICS ics) throws AssetException
	{
	}
}
