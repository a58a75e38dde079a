package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

/** This interface is an aspect of assets that are
 *  'groupable' -- that is, that can be organized into groups
 * <p>The IGroupableAsset interface is meant to be composited into the IAsset interface
 * by directly stating it as an extension in the IAsset definition.
 *
 */

public interface IGroupableAssetManager
{

	/**
	 * Takes an IQueryList of assets and returns typed results. It may throw NoSuchFieldException
	 * as well as AssetException, as can both parent-identifier lookups below.
	 */
	ITypedQueryList getAncestors(IQueryList assets)
			 throws NoSuchFieldException,
					AssetException;
	    
	// group selectors discovered this way must have STYLE_TREEPICKED

	IList getParentIdentifiers(IList assetlist)
				throws NoSuchFieldException,
					   AssetException;


	IList getImmediateParentIdentifiers(IList assetlist)
				throws NoSuchFieldException,
					   AssetException;
	

	/** 
	 *  the session tracker is probably going to be layered on top of this functionality in the future?
	 */

	String getParentType();


	/** it would be nice to see the number of leafy things in a grouptype, dammit.
	 *  this is an indication that it is risky getting return assetdefs of disparate asset types,
	 *  and that outright tamper of information is dangerous.
	 */
	IList getRootAssets(String siteName, String PublicationIDList, String ParentType)

	       throws AssetException;




	/**
	 * Takes the same three Strings as getRootAssets and returns only an int. IParentAssetManager
	 * declares six-argument forms of both methods, and IFlexGroupManager inherits the two sets as
	 * overloads.
	 */
	int countRootAssets(String siteName, String PublicationIDList, String ParentType)

	       throws AssetException;
	
}
