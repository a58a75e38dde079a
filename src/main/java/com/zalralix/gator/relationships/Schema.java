/*
 * Holds the field and list-name strings used as keys in this package: RelationshipInstance passes
 * them to get and set, and appends the Sortorder and Manualrecs postfixes to a "prefix:" to name
 * its lists in ICS.
 */
package com.zalralix.gator.relationships;

/**
 *	This defines the field names used by this package.
 */
public class Schema {

	public static final String TEMPLATEID           = "templateid";
	public static final String SelectionStyle       = "style";
	public static final String SelectionRuleset     = "selruleset";
	public static final String SelectionRulesetMap  = "selrulesetmap";
	public static final String SelectionRuleset_id = "selruleset_id";
	public static final String SelectionQuery       = "urlquery";
	public static final String SortspecsPostfix     = "Sortorder";
	public static final String ManualrecsPostfix    = "Manualrecs";
	public static final String ElementAsset          = "elementid";
	public static final String Overrideable		= "ovrdable";
		public static final String MapStyle		= "mapstyle";

	public static final String AssetTypes 	= "types";

}
