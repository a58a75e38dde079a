package com.zalralix.basic.interfaces;

// Stand-in for the host platform's AssetException. Not the host's code.

public class AssetException extends Exception
{
	public AssetException(String message) { super(message); }

	public AssetException(Exception cause) { super(cause.getMessage(), cause); }

	public AssetException(String message, Exception cause) { super(message, cause); }

	/** @param log whether the host logs it */
	public AssetException(Object message, boolean log) { super(String.valueOf(message)); }
}
