package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetInstance;

/**
* Asset instance interface for scalar datum assets.
*/
public interface IScalarDatumInstance
extends IAssetInstance, IDatumAssetInstance, ICategorizedAssetInstance
{
	
}
