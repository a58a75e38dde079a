package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's IVisitorObject: a visitor's session with the rule engine
// (see objects.Factory.Session). Not the host's code.

import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.visitor.objects.EngineObject;

public interface IVisitorObject
{
	/** Puts an object into the engine. */
	boolean add(EngineObject o);

	void remove(EngineObject o);

	/** The session's context object of that id, or null. */
	Object find(String objectID);

	/** The engine's object of that name, or null. */
	Object findInEngine(String name);

	/** The session's context object of that id, made of the class when the session has none; null on failure. */
	Object addObjectID(String objectID, String className);

	/** Loads a ruleset into the session's engine. */
	void addRuleset(String rulesetID);

	/** Loads the rulesets whose ids the column of the list holds; false when the list cannot be read. */
	boolean addRulesets(IQueryList rulesets, String column, boolean unused);

	/** Runs the loaded rulesets on the session's objects. */
	void fireRules();

	/** Stores every context object; false when one could not be stored. */
	boolean saveall();

	void disableSave();

	/** False when what changed could not be stored. */
	boolean enableSave();
}
