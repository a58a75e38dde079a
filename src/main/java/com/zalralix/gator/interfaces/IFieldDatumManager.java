/*
 * Asset manager for field datums that lists them all as an IQueryList and returns a name for a
 * String; both can throw AssetException.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

public interface IFieldDatumManager extends IAssetManager
{
	public IQueryList getAllFieldDatums() throws AssetException;
	public String getNameFromAccessID(String assetType) throws AssetException;
}
