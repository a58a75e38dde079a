package com.fatwire.assetapi.common;

// Stand-in for the host platform's asset API error for an asset that does not exist. Not the host's code.

public class AssetNotExistException extends Exception
{
	public AssetNotExistException(String message)
	{
		super(message);
	}
}
