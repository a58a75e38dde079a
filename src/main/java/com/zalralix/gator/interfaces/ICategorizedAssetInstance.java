/*
 * Adds a String category with one setter and one getter.
 */
package com.zalralix.gator.interfaces;

public interface ICategorizedAssetInstance
{
	public void setCategory(String category);
	public String getCategory();
}
