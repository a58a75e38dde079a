package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's IObjectRegistry. Not the host's code.

public interface IObjectRegistry
{
	/** Makes the session's objects the ones known under the association. */
	void assertObjects(String association, IVisitorObject session);
}
