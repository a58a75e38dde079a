package com.zalralix.xcelerate.common;

// Stand-in for the host platform's AssetRatingManager: the ratings of the assets of one type, in
// the host's table AssetRating (assettype, assetid, segid, inrating; made when missing; a page
// adds rows with <asset:amcreate type="AssetRating" .../>). Not the host's code.

import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.TableList;

import java.sql.SQLException;

public class AssetRatingManager
{
	private final ICS ics;
	private final String assetType;

	public AssetRatingManager(ICS ics, String assetType)
	{
		this.ics = ics;
		this.assetType = assetType;
	}

	/** The asset's ratings, in the order they were given. */
	public AssetRatingValues getRatingValues(long assetID)
	{
		AssetRatingValues values = new AssetRatingValues();
		try {
			TableList rows = select(ics, "SELECT segid, inrating FROM AssetRating WHERE assettype=? AND assetid=? ORDER BY id", assetType, Long.toString(assetID));
			for (int i = 1; rows.moveTo(i); i++)
				values.getRatings().add(new AssetRatingValues.AssetRating(rows.getValue("segid"), rows.getValue("inrating") == null ? "" : rows.getValue("inrating")));
		} catch (SQLException | NoSuchFieldException e) {
			ics.LogMsg("Cannot read ratings of " + assetType + " " + assetID + ": " + e.getMessage());
		}
		return values;
	}

	/** A query of the AssetRating table, made when missing. */
	public static TableList select(ICS ics, String sql, Object... values) throws SQLException
	{
		return ((HostICS) ics).makeTable("AssetRating (id BIGINT PRIMARY KEY, assettype VARCHAR(4000), assetid VARCHAR(4000), segid VARCHAR(4000), inrating VARCHAR(4000))").select(sql, values);
	}
}
