package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's IRuleManager: the store of rulesets, by numeric id, each with
// its map (see RuleManagerFactory). Not the host's code.

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQuery;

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

	/** A query of the ids (column ruleid) of the rulesets that hold a reference of that type to one of the values. */
	IQuery buildReferenceQuery(String refType, String[] matchValues) throws AssetException;

	/** Adds the tables the reference query reads. */
	void addReferenceQueryKeys(ICacheKeys keys);
}
