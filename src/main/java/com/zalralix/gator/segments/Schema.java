package com.zalralix.gator.segments;

/**
 * Contains constants that represent attribute names specific to the Segment Type.
 */
public class Schema
{
	//---------------------------------------------------------------
	// segment asset type schema extensions
	//---------------------------------------------------------------
	public static final String SegmentRuleset = "ruleset";
	
	/**
	 * Holds the stored ruleset id. SegmentManager sets it on read and save, and sets it empty when
	 * there is no row.
	 */
	public static final String SegmentRuleset_id = "ruleset_id";
	
	public static final String SegmentRulesetMap = "rulesetmap";
}
