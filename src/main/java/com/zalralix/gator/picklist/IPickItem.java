/*
 * Rating of an item, which the pick list uses as its weight and its sort key.
 */
package com.zalralix.gator.picklist;

public interface IPickItem
{
	public double	getRating();
}
