package com.zalralix.xcelerate.publish;

// Stand-in for the host platform's approval dependencies: the names of the dependency types, as
// the plug-in's seeds read them back (seed/CommerceContext.stringToDepType: "exists" is 0,
// "exact" 2). Not the host's code.

public class ApprovedAssetDependencies
{
	public static String depTypeToString(int type) { return type == 0 ? "exists" : type == 2 ? "exact" : null; }
}
