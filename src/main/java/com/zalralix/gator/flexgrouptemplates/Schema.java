package com.zalralix.gator.flexgrouptemplates;

import com.zalralix.gator.common.BaseFlexDefSchema;

/**
 * Class Schema, extends BaseFlexDefSchema.
 */
public class Schema extends BaseFlexDefSchema
{
	// ==============================================
	public static final String FlexGroupTemplateStyle="style";
}
