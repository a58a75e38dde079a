/*
 * Holds a pick item's index and rating, both fixed in the constructor and read back through the
 * two getters.
 */
package com.zalralix.gator.assetset;

import com.zalralix.gator.picklist.IPickItem;

public class PickInstance implements IPickItem
{
	private int itemIndex;
	private double itemRating;
	public PickInstance (int itemIndex, double itemRating)
	{
		this.itemIndex = itemIndex;
		this.itemRating = itemRating;
	}
	public double getRating ()
	{
		return itemRating;
	}
	public int getIndex ()
	{
		return itemIndex;
	}
	
}
