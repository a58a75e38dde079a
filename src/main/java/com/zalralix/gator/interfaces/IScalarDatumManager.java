package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetManager;

/**
* Factory interface for scalar datums.
*/
public interface IScalarDatumManager
extends IAssetManager, IDatumManager
{
}
