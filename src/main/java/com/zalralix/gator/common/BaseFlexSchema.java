package com.zalralix.gator.common;

/**
* This class exists to be overridden to provide field values for your particular base flex definition.
*/

public class BaseFlexSchema 
{
	/**
	 * Field names for an asset's rule set, by name and by id.
	 */
	public static final String FlexRuleset = "ruleset";
	public static final String FlexRuleset_id = "ruleset_id";

	/**
	 * Field represents the prefix in gather to use for gathering the list of relationships.
	 */
	public static final String FlexRel = "Relationships";
	/** Field contains the attribute values (AttributeForm's)*/
	public static final String MetaAttrPrefix = "Attribute_";
	/** Field contains the group values (GroupForm's) */
	public static final String MetaGroupPrefix = "Group_";
	/**
	*  Filter Prefix, will be prefixed by derived attributes
	*/
          public static final String MetaDerivedAttrPrefix = "DAttribute_";     
          /**
           * Prefixes for derived values: DAttribute_ for derived attributes, DGroup_ for derived
           * groups, DReco_ for derived recommendations.
           */
          public static final String MetaDerivedGroupPrefix = "DGroup_";
          /**
          *  Reco  Prefix, will be prefixed by derived recommendations
          */
          public static final String MetaDerivedRecoPrefix = "DReco_";                     

}
