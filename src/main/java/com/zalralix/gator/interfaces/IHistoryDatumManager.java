/*
 * Combines the asset and datum manager contracts and adds a lookup of the types tied to one
 * attribute name, which may throw AssetException.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;

public interface IHistoryDatumManager
	extends IAssetManager,
		IDatumManager
{
	IList getTypesForAttribute( String name )
		throws AssetException;
}
