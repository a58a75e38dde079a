/*
 * Receives dependencies as an asset type and attribute name, in two kinds: exists and exact.
 */
package com.zalralix.gator.interfaces;

public interface IFilterDependencies
{
	public void addExistsToDeps(String assetType, String attributeName);
	public void addExactToDeps(String assetType, String attributeName);
}
