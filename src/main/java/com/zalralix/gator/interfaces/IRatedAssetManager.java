package com.zalralix.gator.interfaces;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

/** This interface is an aspect of assets that are
 *  rated with rulesets.
 * <p>The IRatedAsset interface is meant to be composited into the IAsset interface
 * by directly stating it as an extension in the IAsset definition.
 *
 */

public interface IRatedAssetManager
{

	/**
	 * Both lookups take an IQueryList of assets and may throw NoSuchFieldException as well as
	 * AssetException. This one returns ruleset IDs; the other returns their encodings.
	 */
	IQueryList getRulesetIDs(IQueryList assets)
            throws NoSuchFieldException, AssetException;

	/**
	 *  Get the XML encodings for the rulesetIDs used with
	 *  these assets.  This is a more convenient form if you
	 *  want to display the ruleset but need more than just
	 *  the name.
	 */
	IQueryList getRulesetEncoding(IQueryList assets)
            throws NoSuchFieldException, AssetException;
	
	
}
