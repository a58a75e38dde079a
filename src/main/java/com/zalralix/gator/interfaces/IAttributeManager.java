/*
 * Asset manager for attributes that is also a referrer asset manager. It lists attribute assets,
 * either all or only external ones, as IQueryList, and returns presentation objects and
 * IAttributeData by asset type. It also reports whether a named asset is used by a flex asset.
 * Every declared method can throw AssetException.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IReferrerAssetManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

public interface IAttributeManager extends IAssetManager, IReferrerAssetManager
{
	public IQueryList getAllAttributeAssets() throws AssetException;
	public IQueryList getAllExternalAttributeAssets() throws AssetException;
	
	public IPresentationObject getPresentationObject(String assetType) throws AssetException;

	public IAttributeData getFastData(String assetType) throws AssetException;
	/**
	 * getMultipleFastData maps an array of asset types to an array of IAttributeData, and
	 * getAllAttributeData needs no input.
	 */
	public IAttributeData[] getMultipleFastData(String[] assetTypes) throws AssetException;
	public IAttributeData[] getAllAttributeData() throws AssetException;

	public boolean isUsedByFlexAsset(String assetName) throws AssetException;
}
