package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetInstance;

/* Template remain the workhorse of FlexTechnology ...
 * and their importance will be retained
 */
public interface IFlexTemplateInstance extends IAssetInstance, IRenderableAssetInstance, ITemplateAssetInstance
{
}
