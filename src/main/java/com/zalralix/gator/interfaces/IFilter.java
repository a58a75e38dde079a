/*
 * Contract for a filter whose calls all take an IFilterEnvironment, most with the filter's
 * arguments as an FTValList. It returns an edit URL, filters an IFilterableAssetInstance given a
 * String value, and reports derived attributes and dependencies. It also lists legal arguments and
 * values, replicates arguments and checks them. Every method can throw AssetException.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.FTValList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicate;

public interface IFilter
{
	public String getFilterEditURL(
		IFilterEnvironment filterEnv, 
		String assetType, 
		String filterName,
		FTValList cs )
		throws AssetException;
	
	public void filterAsset(
		IFilterEnvironment filterEnv,
		String value,
		FTValList filterCS, 
		IFilterableAssetInstance target)
		throws AssetException;

	/**
	 * describeDerivedAttributes and getDependencies return void and take an IFilterDescription or
	 * IFilterDependencies from the caller.
	 */
	public void describeDerivedAttributes(
		IFilterEnvironment filterEnv,
		String filterName,
		FTValList filterCS,
		String assetType,
		String filterTypeName,
		IFilterDescription filterDesc)
		throws AssetException;

	public void getDependencies(
		IFilterEnvironment filterEnv,
		String filterName,
		FTValList filterCS,
		String assetType,
		String filterTypeName,
		IFilterDependencies filterDeps)
		throws AssetException;

	public FTValList getLegalArguments(IFilterEnvironment filterEnv, String filterTypeName)
		throws AssetException;
	public String[] getArgumentLegalValues(
		IFilterEnvironment filterEnv, String filterTypeName, String argumentName)
		throws AssetException;

	/**
	 * replicateArguments returns an FTValList given the arguments and an IReplicate, while
	 * checkArguments takes the same inputs and returns nothing.
	 */
	public FTValList replicateArguments(
		IFilterEnvironment filterEnv, String filterTypeName, FTValList filterCS, IReplicate replicate)
		throws AssetException;
	public void checkArguments(
		IFilterEnvironment filterEnv, String filterTypeName, FTValList filterCS, IReplicate replicate)
		throws AssetException;
}
