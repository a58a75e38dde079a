package com.zalralix.xcelerate.util;

// Stand-in for the host platform's RatableUtil: an asset type is ratable once its assets were
// given ratings (rows of the AssetRating table, see common.AssetRatingManager). Not the host's
// code.

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.common.AssetRatingManager;

import java.sql.SQLException;

public class RatableUtil
{
	private static final RatableUtil instance = new RatableUtil();

	public static RatableUtil getInstance() { return instance; }

	public boolean isRatableAssetType(ICS ics, String assetType)
	{
		try {
			return AssetRatingManager.select(ics, "SELECT id FROM AssetRating WHERE assettype=? LIMIT 1", assetType).hasData();
		} catch (SQLException e) {
			ics.LogMsg("Cannot read ratings: " + e.getMessage());
			return false;
		}
	}
}
