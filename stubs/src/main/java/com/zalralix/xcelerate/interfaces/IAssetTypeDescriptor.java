package com.zalralix.xcelerate.interfaces;

// Stand-in for the host platform's descriptor of an asset type. Not the host's code.

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public interface IAssetTypeDescriptor
{
	void read(ICS ics) throws AssetException;
}
