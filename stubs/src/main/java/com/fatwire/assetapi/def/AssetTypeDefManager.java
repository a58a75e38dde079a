package com.fatwire.assetapi.def;

// Stand-in for the host platform's asset type definition manager, whose class name names the
// shared cache of type definitions. Not the host's code.

public class AssetTypeDefManager
{
}
