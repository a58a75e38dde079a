package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's IRuleManager: the store of rulesets, by numeric id, each with
// its map (see RuleManagerFactory). Not the host's code.

import com.zalralix.basic.interfaces.AssetException;

public interface IRuleManager
{
	/** Stores a new ruleset and returns its id. */
	String createRuleset(String xml, RulesetMap map) throws AssetException;

	void updateRuleset(String rulesetID, String xml, RulesetMap map) throws AssetException;

	void deleteRuleset(String rulesetID) throws AssetException;

	/** The ruleset's text, or null when there is no such ruleset. */
	String getRuleset(String rulesetID) throws AssetException;

	/** The ruleset's map (empty when there is no such ruleset). */
	RulesetMap getRulesetMap(String rulesetID) throws AssetException;

	RulesetDataMultiple getRulesetDataMultiple(String[] rulesetIDs) throws AssetException;
}
