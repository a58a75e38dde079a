package com.fatwire.assetapi.def;

// Stand-in for the host platform's kinds of dependency on a referenced asset. Not the host's code.

public enum DependencyTypeEnum
{
	NONE, EXISTS, EXACT, GREATER
}
