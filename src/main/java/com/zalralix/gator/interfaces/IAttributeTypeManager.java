/*
 * Asset manager for attribute types that adds one lookup, a presentation object for an asset type,
 * which can throw AssetException.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;

public interface IAttributeTypeManager extends IAssetManager
{
	public IPresentationObject getPresentationObject(String assetType) throws AssetException;
}
