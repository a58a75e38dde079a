package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IReferrerAssetManager;
import com.zalralix.basic.interfaces.AssetException;

/**
 * IFlexTemplateManager interface
 * a helper class to assist users of AssetManagers which
 * offer protoclass, protoinstance, etc.
 */

public interface IFlexTemplateManager
    extends IAssetManager,
	    ITemplateAssetManager,
	    IReferrerAssetManager
{
    
       
    /**
     * FlexTemplates implement the renderTemplate query,
     * which supplies a string value meaningful as content
     * for the flexAsset conditional
     */
    String getRenderTemplate( String name)
	    throws AssetException;

}
