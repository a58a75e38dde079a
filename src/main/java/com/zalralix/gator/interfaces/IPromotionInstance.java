package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetInstance;
import com.zalralix.visitor.interfaces.RulesetMap;

/**
 * The GenericPromotion reference implementation of the Asset Framework <i>IAsset</i> interface
 * <p>The GenericPromotion framework provides an asset model that implements all of
 * AF's asset conceptual categories. The essential GenericPromotion design feature is
 * that each individual derived asset is associated with an asset type --
 * instances of that asset type determines how the AF interface is implemented
 * for individual assets.
 * @see IAssetType
 * <p>Application developers can provide multiple asset types within
 * the GenericPromotion framework for a single application, potentially
 * allowing the application to represent some or all of its different
 * content types in the framework; for each such different asset type,
 * they must provide an asset type definition record and then they
 * may optionally provide application code tailored to handle that
 * asset type.
 * <p>If no special application code is provided for individual asset types,
 * a default implementation of the interface will be in use, and that
 * default implementation provides completely meaningless and erroneous
 * behavior for all AF interface methods.
 * <p>In the interest of trying to reduce trips back and forth over
 * the AF interface boundary, at this time the GenericPromotion class
 * is equipped to handle all AF conceptual categories in
 * one encompassing class.
 * In principle it would be possible to instead provide individual
 * classes for each conceptual category (or class and implementation
 * for each AF interface aspect), and it might be moved to that
 * conceptual organization at a future date.
 *
 **/
 

public interface IPromotionInstance
	extends IAssetInstance,
			IRatedAssetInstance
{

	/**
     * Sets the discount ruleset. the String passed in can either be the code or the end.
     * ruleset.
	 *
     * @param codeorrulestr  The code or code.ruleset pair used to locate the ruleset.
     *
     */
	void setDiscountRuleset(ICS ics, String codeorrulestr);
	
	/**
     * Fetches the discount name as the desired ruleset type.
     *
     */
	void getDiscountRuleset(ICS ics, String type);

    /**
     * Sets the discount ruleset map thus overriding any default RuleSetMap.
     *
     * @param sm The context's RulesetMap.
     *
     * @see com.zalralix.visitor.interfaces.IRulesetMap
     * @see com.zalralix.visitor.interfaces.RulesetMap
     * 
     */
    void setDiscountRulesetMap(RulesetMap sm);
    
    /**
     * Gets the discount ruleset map
     *
     * @return The ruleset map
     *
     *
     * 
     */
    RulesetMap getDiscountRulesetMap();

        /**
     * adds an Override Relationship asset for the given rulechain
     * 
     */
    void addOverrideRelationship(String name, String assetType, String parent, String parentType, String relationshipType, double weight );

    /**
     * deletes an Override Relationship asset for the given rulechain 
     */
    void deleteOverrideRelationship(String name, String assetType, String parent, String parentType, String relationshipType );

    /**
     * gets all of the Override Relationship assets for the given rulechain
     */
    IList getAllOverrideRelationships(String relationshipType);

    /**
     * clear all of the Override Relationship assets for the given rulechain
     */
    void clearAllOverrideRelationships(String relationshipType);
    
    
    // Goal Registries
    
    void clearAllGoals();
    /**
     * addGoal returns an int, and deleteGoal and changeGoal address goals by an int index. A goal
     * is therefore named by position, not by its String value.
     */
    int addGoal(String goal);
    /**
     * Takes the same kind of int index as changeGoal. The goal String itself cannot be used to
     * delete.
     */
    void deleteGoal(int index);
    void changeGoal(int index, String goal);
    /**
     * Returns all goals as an IList. clearAllGoals removes them all at once.
     */
    IList getAllGoals();
	
}
