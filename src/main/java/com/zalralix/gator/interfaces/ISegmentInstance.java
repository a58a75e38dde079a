package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetInstance;

/**
* The ISegmentInstance interface
*/
public interface ISegmentInstance extends IAssetInstance, IRatedAssetInstance
{
}
