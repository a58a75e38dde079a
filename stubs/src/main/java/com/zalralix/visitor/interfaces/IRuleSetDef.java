package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's IRuleSetDef: a ruleset read from its text (see
// RuleSetDefFactory for the text). Not the host's code.

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

public interface IRuleSetDef
{
	/** Reads the ruleset; null when it reads, else what is wrong with it. */
	String fromXML(String xml, ICS ics);

	/** The encoding the ruleset carries, "" when none. */
	String getEncoding();

	/** The assets the ruleset depends on: columns assettype, assetid (either may name a map key). */
	IList getAllDependencies();
}
