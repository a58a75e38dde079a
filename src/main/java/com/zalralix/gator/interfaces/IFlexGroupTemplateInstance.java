package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetInstance;

/**
 * The IFlexGroupTemplateInstance is sufficiently involved in grouping assets
 * that it would be appropriate to mention that type of behavior here,
 * although currently it remains to be used in the standard context
 * with the assetinstance environment.
 * It is for Groups, and therefore the AttributeType
 * of the asset.
 * Also: this interface is an aspect of Templates which are
 * exclusively used as Group templates.
 * Physically that means that templates are only named once.
 */



public interface IFlexGroupTemplateInstance extends IAssetInstance, ITemplateAssetInstance
{    
     /**
      * The two defined group styles. setGroupStyle takes a plain int, so its signature does not
      * restrict callers to these two values.
      */
     public static final int GROUPSTYLE_SELECTLIST = 0;
     public static final int GROUPSTYLE_TREEPICK   = 1;

    int getGroupStyle();
    void setGroupStyle(int style);

}
