package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's RulesetDataMultiple: the rulesets fetched in one go, by id.
// Not the host's code.

import java.util.Hashtable;

public class RulesetDataMultiple
{
	final Hashtable<String, RulesetData> data = new Hashtable<String, RulesetData>();

	/** The ruleset of that id, or null when there is none. */
	public RulesetData getData(String rulesetID) { return data.get(rulesetID); }
}
