package com.zalralix.xcelerate.common;

// Stand-in for the host platform's AssetRatingValues: the ratings an asset was given, each for a
// segment (by name, or DEFAULTRATING). Not the host's code.

import java.util.ArrayList;
import java.util.List;

public class AssetRatingValues
{
	private final List<AssetRating> ratings = new ArrayList<AssetRating>();

	public List<AssetRating> getRatings() { return ratings; }

	public static class AssetRating
	{
		private final String segId, inRating;

		AssetRating(String segId, String inRating)
		{
			this.segId = segId;
			this.inRating = inRating;
		}

		public String getSegId() { return segId; }

		/** The rating as text, empty when none was given. */
		public String getInRating() { return inRating; }
	}
}
