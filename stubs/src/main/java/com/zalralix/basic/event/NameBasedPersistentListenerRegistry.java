package com.zalralix.basic.event;

// Stand-in for the host platform's registry of event listeners of one kind, kept under a name.
// Not the host's code.

public class NameBasedPersistentListenerRegistry<T>
{
	protected final String name;

	public NameBasedPersistentListenerRegistry(String name) { this.name = name; }
}
