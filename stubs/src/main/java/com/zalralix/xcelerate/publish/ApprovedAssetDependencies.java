package com.zalralix.xcelerate.publish;

// Stand-in for the host platform's approval dependencies: the names of the dependency types.
// Not the host's code.

public class ApprovedAssetDependencies
{
	private static final String[] NAMES = { "exact", "exists", "none" };

	public static String depTypeToString(int type) { return type >= 0 && type < NAMES.length ? NAMES[type] : null; }
}
