package com.zalralix.xcelerate.interfaces;

// Stand-in for the host platform's ICSElementManager: the manager of element assets, which names
// the element an element asset runs. Not the host's code.

import com.zalralix.basic.interfaces.AssetException;

public interface ICSElementManager
{
	String getRootelementName(String assetID) throws AssetException;
}
