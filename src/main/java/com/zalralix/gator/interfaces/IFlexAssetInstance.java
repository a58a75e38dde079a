package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetInstance;

/**
 * The FlexAsset reference implementation of the Asset Framework <i>IAsset</i> interface
 * <p>The FlexAsset framework provides an asset model that implements all of
 * AF's asset conceptual categories. The essential FlexAsset design feature is
 * that each individual dalived asset is associated with an asset type --
 * instances of that asset type determines how the AF interface is implemented
 * for individual assets.
 * @see IAssetType
 * <p>Application developers can provide multiple asset types within
 * the FlexAsset framework for a single application, potentially
 * allowing the application to represent some or all of its different
 * content types in the framework; for each such different asset type,
 * they must provide an asset type definition record and then they
 * may optionally provide application code tailored to handle that
 * asset type.
 * <p>If no special application code is provided for individual asset types,
 * a default implementation of the interface will be in use, and that
 * default implementation provides completely meaningless and erroneous
 * behavior for all AF interface methods.
 * <p>In the interest of trying to reduce trips back and forth over
 * the AF interface boundary, at this time the FlexAsset class
 * is equipped to handle all AF conceptual categories in
 * one encompassing class.
 * In principle it would be possible to instead provide individual
 * classes for each conceptual category (or class and implementation
 * for each AF interface aspect), and it might be moved to that
 * conceptual organization at a future date.
 *
 **/
 
public interface IFlexAssetInstance
	extends IAssetInstance,
			ITemplateableAssetInstance,
			IGroupableAssetInstance,
			IAttributableAssetInstance,
			IRatedAssetInstance,
			IRelatableAssetInstance,
			IRenderableAssetInstance,
			IFilterableAssetInstance
{
	
	
	
	/**
	 * Sets the external asset ID for this asset.
	 *
	 * @param ea An external asset id.
	 *
	 */
	void setExternalAssetID(String ea);
	
	/**
	 *
	 * Gets the asset's external asset ID. If none is set it returns null.
	 *
	 * @return The external asset id of this asset
	 *
	 */
	String getExternalAssetID();
	

}
