package com.zalralix.xcelerate.interfaces;

// Stand-in for the host platform's replication context (copying assets to another site). Not the
// host's code.

public interface IReplicate
{
	/** The id on the target site of the asset with the given type and id. */
	String getNewAssetId(String assetType, Object id);
}
