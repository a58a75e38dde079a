/*
 * Declares how an asset's parent IDs are read, cleared, or added and removed one at a time.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

public interface IGroupableAssetInstance
{

	IList getParentAssetIDs();
	void clearParentAssetIDs();
	void addParentAssetID(String parentID);
	void deleteParentAssetID(String parentID);
}
