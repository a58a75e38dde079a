package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's RulesetData: a stored ruleset's text with its map.
// Not the host's code.

public class RulesetData
{
	private final String xml;
	private final RulesetMap map;

	public RulesetData(String xml, RulesetMap map)
	{
		this.xml = xml;
		this.map = map;
	}

	public String getRulesetXML() { return xml; }

	public RulesetMap getRulesetMap() { return map; }
}
