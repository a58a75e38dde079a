package com.zalralix.assetframework.common;

// Stand-in for the host platform's instance of a transactional asset type: an asset that knows
// its manager once loaded or saved. Not the host's code.

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.ComplexAsset;

public class TransactionalAssetInstance extends ComplexAsset
{
	protected TransactionalAssetManager assetManager;

	public TransactionalAssetInstance(ICS ics, String assetType, Long id)
	{
		super(ics, assetType, id);
	}
}
