package com.fatwire.assetapi.data;

// Stand-in for the host platform's asset data reader. Not the host's code.

import java.util.List;

import com.fatwire.assetapi.common.AssetAccessException;
import com.fatwire.assetapi.common.AssetNotExistException;

public interface AssetDataManager
{
	/** The assets that exist among the ids, with all their attributes. */
	Iterable<AssetData> read(List<AssetId> ids) throws AssetAccessException;

	/** One asset with the attributes the strategy names. */
	AssetData readAttributes(AssetId id, Object strategy) throws AssetNotExistException, AssetAccessException;
}
