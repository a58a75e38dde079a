/*
 * Combines the asset, template-asset and referrer manager contracts into one manager type, adding
 * a single test on a name.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IReferrerAssetManager;
import com.zalralix.basic.interfaces.AssetException;

public interface IFlexGroupTemplateManager extends IAssetManager,
												   ITemplateAssetManager,
												   IReferrerAssetManager
												 
{														  

    /**
     * Returns a yes/no answer for the given name, and callers must also handle AssetException.
     */
    boolean isPathLike(String name)
        throws AssetException;

}
