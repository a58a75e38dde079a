package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.visitor.interfaces.RulesetMap;

/** This interface is an aspect of assets that are
 *  rated with rulesets.
 * <p>The IRatedAsset interface is meant to be composited into the IAsset interface
 * by directly stating it as an extension in the IAsset definition.
 *
 */

public interface IRatedAssetInstance
{

    /**
     * Sets the discounting ruleset. the String passed in can either be the code or the end.
     * ruleset.
	 *
     * @param codeorrulestr They code string is found in the Ruleset type,
     * 		the ruleStr is the contents of the Ruleset type.
     *
     */
	void setRatingRuleset(ICS ics, String codeorrulestr);
	
	/**
     * Fetches the ruleset name as the desired ruleset type.
     *
     */
	void getRatingRuleset(ICS ics, String type);

    /**
     * Sets the asset's discounting ruleset map thus overriding any default RuleSetMap.
     *
     * @param sm The context's RulesetMap.
     *
     * @see com.zalralix.visitor.interfaces.IRulesetMap
     * @see com.zalralix.visitor.interfaces.RulesetMap
     * 
     */
    void setRatingRulesetMap(RulesetMap sm);
    
    /**
     * Gets the asset's discounting ruleset map
     *
     * @return The rule map
     *
     * 
     */
    RulesetMap getRatingRulesetMap();
    
}
