package com.zalralix.xcelerate.interfaces;

// Stand-in for the host platform's named association of an asset with a child asset.
// Not the host's code.

public interface IAssetAssociation
{
	String getCode();

	String getChildType();

	Long getChildId();
}
