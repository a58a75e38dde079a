package com.zalralix.gator.ruleobjects;

import com.zalralix.visitor.objects.EngineObject;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An implementation of the GATOR "selection" object which uses the max rating
 * to determine whether an item should be selected or not.
 * 
 * 
 */
public class RatingResults extends EngineObject {

	private String assetType;

	private String assetID;

	private Hashtable values;

	/**
	 * Pass in the type and id of the rated asset
	 * 
	 * @param assetType
	 * @param assetID
	 */
	public RatingResults(String assetType, String assetID) {
		super("RatingResults:" + assetType + "(" + assetID + ")");
		this.assetType = assetType;
		this.assetID = assetID;
		this.values = new Hashtable();
	}

	public void clearAllRatings() {
		if (this.values.isEmpty()) {
			return;
		}
		this.values.clear();
		update();
	}

	public void clearRating(String key) {
	    if(this.values.remove(key)!=null) {
		update();
	    }
	}

	/**
	 * Setting an unchanged rating skips update().
	 */
	public void setRating(String key, int rating) {
		Integer x = (Integer) this.values.get(key);
		if (x != null && x.intValue() == rating) {
			return; // don't update state if there is nothing new
		}

		this.values.put(key, new Integer(rating));
		update();
	}

	/**
	 * Returns -1 with no ratings, and 0 if any rating is 0; otherwise the max, floored at 0. {2,5}
	 * gives 5, {2,0,5} gives 0, {-3} gives 0.
	 */
	public int getRating() {
		if (this.values.isEmpty()) {
			return -1;
		}

		Enumeration e = this.values.elements();
		int maxRating = 0;
		while (e.hasMoreElements()) {
			int rating = ((Integer) e.nextElement()).intValue();
			if (rating == 0) {
				return 0;
			}
			if (rating > maxRating) {
				maxRating = rating;
			}
		}

		return maxRating;
	}
}
