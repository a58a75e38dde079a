package com.zalralix.xcelerate.interfaces;

// Stand-in for the host platform's asset interface, which the plug-in's filterable asset
// instances extend; their get(String) comes from the host's asset base (ComplexAsset). Not the
// host's code.

public interface IAsset
{
}
