package com.zalralix.xcelerate.interfaces;

// Stand-in for the host platform's ICSElementManager: the manager of the CSElement asset type,
// whose assets name an element to call. Not the host's code.

public interface ICSElementManager
{
	/** The name of the element the asset names. */
	String getRootelementName(String assetID);
}
