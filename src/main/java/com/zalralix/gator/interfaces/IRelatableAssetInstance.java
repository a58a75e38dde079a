package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

/** The IRelatableAsset interface is meant to be composited into the IAsset interface
 *  by directly stating it as an extension in the IAsset definition.
 * <p>This defines an asset in the AssetFramework (e.g. "GenericViewRecord") asset
 * that can be related to any other asset via typed relationship
 * assets.
 *
 */

public interface IRelatableAssetInstance
{

	 
	/**
	 *  get all the relationship objects (assets)
	 *  which have this reasset as the matcher.
	 *  (matchID)
	 */
	public IList getAllRelationships(String mapType);

    
	
	
	/**
	 * An instance operation which adds a new relationship
	 * to add a relationship assts to AF
	 */
	
	public void addRelationship(String relationshipType, 
								String sourceAssetID, 
								String targetAssetID, 
								double weight);
								
		
	/**
	 * An instance operation which deletes a relationship
	 * (or all current and future relationships) from AF
	 * for this index? those sources?
	 */
	
	public void deleteRelationship( String relationshipType,
									String sourceAssetID,
									String targetAssetID);
		
	
	
						
	/**
	 * An instance operation which clears all relationship
	 * (or all current and future relationships) from AF
	 * for this index? those sources?
	 */
	
	public void clearAllRelationships(String relationshipType);
	
	
}
