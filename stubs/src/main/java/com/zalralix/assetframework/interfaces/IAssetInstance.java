package com.zalralix.assetframework.interfaces;

// Stand-in for the host platform's asset instance interface. Not the host's code.

public interface IAssetInstance
{
	String getAssetID();
}
