package com.zalralix.xcelerate.interfaces;

// Stand-in for the host platform's replication context (copying assets to another site). Not the
// host's code.

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public interface IReplicate
{
	/** The pubid of the target site. */
	String getNewPubId();

	/** The name on the target site of the asset of the type with the given name. */
	String getNewAssetNameForNewAssetType(String name, String assetType);

	/** Fails when the asset of the type with the given name cannot be shared with the target site. */
	void checkNewAssetNameInSharedAsset(ICS ics, String name, String assetType) throws AssetException;

	/** The id on the target site of the asset with the given id and type. */
	String getNewAssetId(String id, Object assetType);
}
