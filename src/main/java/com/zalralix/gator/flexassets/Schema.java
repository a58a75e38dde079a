/*
 * Column names used as keys when FlexAssetInstance gets and sets its template, external and render
 * template IDs.
 */
package com.zalralix.gator.flexassets;

import com.zalralix.gator.common.BaseFlexSchema;

/*
 * Column names for flex assets
 */
public class Schema extends BaseFlexSchema
{
   public static final String FlexAssetTemplateid = "flextemplateid";
   public static final String FlexAssetExternalid = "externalid";
   public static final String FlexAssetRenderid = "renderid";
}
