package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.xcelerate.asset.AssetList;

public class FilterDependencies  implements IFilterDependencies
{
	public FilterDependencies( ICS ics, AssetList deps )
	{
		this.ics = ics;
		this.deps = deps;
	}
	//
	// allows the recording of  the "exists" type of dependancy
	// For example: does chancellor depend on anything
	@Override
	public void addExistsToDeps( String assetType, String assetID )
	{
		// Recorded with code "E", as opposed to "V" for an exact dependency. Both are added to the
		// same deps list.
		ComplexAsset.addToDepList( ics, deps, assetType, assetID, "E" );
	}

	// allows the recording of an "absolute" dependancy.
	// For example: does chancellor depend on leader
	@Override
	public void addExactToDeps( String assetType, String assetID )
	{
		ComplexAsset.addToDepList( ics, deps, assetType, assetID, "V" );
	}
	private ICS ics = null;
	private AssetList deps = null;
}
