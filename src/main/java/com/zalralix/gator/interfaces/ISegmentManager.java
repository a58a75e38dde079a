package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

/**
* The ISegmentManager interface
*/
public interface ISegmentManager 
extends IAssetManager, IRatedAssetManager
{
    /**
     * Get the list of all Segments assets in the system.
     * 
     * @return The IQueryList of Segments
     * @exception AssetException if there was a problem
     */
    IQueryList getAllSegments() throws AssetException;
}
