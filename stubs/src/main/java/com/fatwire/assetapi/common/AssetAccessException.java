package com.fatwire.assetapi.common;

// Stand-in for the host platform's asset API error for an asset that could not be read. Not the host's code.

public class AssetAccessException extends Exception
{
	public AssetAccessException(String message)
	{
		super(message);
	}
}
