/*
 * Holds the column name under which a group stores the id of its template.
 */
package com.zalralix.gator.flexgroups;

import com.zalralix.gator.common.BaseFlexSchema;

public class Schema extends BaseFlexSchema {
	// ==============================================
	public static final String FlexGroupTemplateid="flexgrouptemplateid";
	// ==============================================
}
