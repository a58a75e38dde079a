/*
 * Declares parent and child bookkeeping for assets: child and ancestor lookups over batches of
 * assets, adding, removing and clearing an asset's immediate parents, and listing, counting and
 * marking root assets and immediate children for a filter type. Every method declares
 * AssetException. Every method taking an IList or IQueryList of assets also declares
 * NoSuchFieldException.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

import java.util.Map;

public interface IParentAssetManager
{
	/**
	 * Takes and returns query lists, so a batch of assets is resolved in one call.
	 */
	ITypedQueryList getLeafChildren(IQueryList assets)
			throws NoSuchFieldException,
					AssetException;
	    
	IList getChildAssets(IList assetlist, String childType)
				throws NoSuchFieldException,
					   AssetException;

	
	/**
	 * Overload without the primary and root flags; their values here are not fixed by this
	 * signature.
	 */
	public void addImmediateParent(String assetName, String assetType,
				String parentName, String parentType,
				boolean ordered)
	    throws AssetException;
	

	public void addImmediateParent(String assetName, String assetType,
				String parentName, String parentType,
				boolean ordered, boolean primary,
				boolean root)
	    throws AssetException;

		/**
		 * Removes a single parent link, naming both asset and parent by name and type.
		 */
		public void removeImmediateParent(String assetName, String assetType,
									 String parentName, String parentType)
	    throws AssetException;
	    
		/**
		 * Two clearing forms: one names the asset's type, the other passes a Map in place of it.
		 */
		public void clearImmediateParents(String assetName, String assetType)
	    throws AssetException;

	public void clearImmediateParents(String assetName,
									  Map   parentIdTypePairs)
	    throws AssetException;

	public IList getImmediateParents(String assetName, String assetType)
	    throws AssetException;
		
	/**
	 * Parent lookup for one asset scoped to a filter name rather than an asset type.
	 */
	public IList getImmediateParentsByFilter(String assetName, String filterName)
		throws AssetException;

	/**
	 * Batch form of the filter lookup: it takes a String array and returns AssetRList rather than
	 * IList.
	 */
	public AssetRList getImmediateParentsByFilterMultipleAssets(String filterType, String[] assetList)
		throws AssetException;
		
		
	/**
	 * Batch parent lookup over an IList, qualified by a bundle string.
	 */
	public IList getImmediateParents(String bundleString,	
				IList assets)
			throws NoSuchFieldException, AssetException;
	    
	    
	/**
	 * Ancestor lookup with the same bundle string, returning typed query results.
	 */
	public ITypedQueryList getAncestors(String bundleString,
				IQueryList specifiers)
			throws NoSuchFieldException, AssetException;

	/**
	 * Takes a name and an IList of assets, and declares both exceptions.
	 */
	public IList getCompleteParents(String name, IList assetlist)
				throws AssetException, NoSuchFieldException;

	/** 
	 *  the session tracker is probably going to be layered on top of this functionality in the future?
	 */
	
	public IList getRootAssets(String filterType,
				String categoryType,
				String ParentType,
				String filterFocus,
				String minLevels,
				String sampleOptions)
	       throws AssetException;
	
	/**
	 * Count counterpart of getRootAssets, taking the same six string arguments; minLevels arrives
	 * as a String, not an int.
	 */
	public int countRootAssets(String filterType,
				String categoryType,
				String ParentType,
				String filterFocus,
				String minLevels,
				String sampleOptions)
	       throws AssetException;
	
	/**
	 * Sets root status for a filter and category pair, with a multi-level flag.
	 */
	public void setRootStatus(String filterType,
				String categoryType,
				boolean multiLeveled)
	       throws AssetException;
	
	/**
	 * Each child lookup and count has overloads with and without a ParentType argument.
	 */
	public IList getImmediateChildren(	String filterType,
				String categoryType,
				String ParentType)
	       throws AssetException;
	
	public IList getImmediateChildren(	String filterType,
				String categoryType)
	       throws AssetException;
	
	public int countImmediateChildren(	String filterType,
				 String categoryType,
		 		 String ParentType)
	       throws AssetException;

	
	public int countImmediateChildren(	String filterType,
				 String categoryType)
	       throws AssetException;

	
	/**
	 * Unlike the list queries above, this one is driven by an ISearchState and returns an
	 * AssetListResult.
	 */
	public AssetListResult getMatchingAssetList(	String filterType,
				ISearchState state,
				String ParentType)
		throws AssetException;	

}
