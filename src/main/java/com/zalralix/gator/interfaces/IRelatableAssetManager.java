package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

/** The IRelatableAsset interface is meant to be composited into the IAsset interface
 *  by directly stating it as an extension in the IAsset definition.
 * <p>This defines an asset in the AssetFramework (e.g. "GenericViewRecord") asset
 * that can be related to any other asset via typed relationship
 * assets.
 *
 */

public interface IRelatableAssetManager
{

	/*  At present, AssetRecommendation keeps the same
	 * calling syntax, inverted order. Actually what
	 * we need are two AR type functions, one to take
	 * the typedassets of a RecomendationFilter and
	 * generate typed similarity sets, and another
	 * to cherrypick filteredrelations based on a
	 * list of pos and neg feedback values 
	 * that lets a similarity based recommendation engine
	 * get up to the current standard of similarity functions.
	 * The API surface here would be able to produce
	 * PrefRecords in like kind, which would bias an arbitrary
	 * rating function nicely.
	 */
	    
	ITypedQueryList locateRecommendations(IQueryList seeds,
						   String relToManage) 
			throws NoSuchFieldException, AssetException;
 	
	
}
