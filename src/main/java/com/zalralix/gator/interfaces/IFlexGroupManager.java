package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IReferrerAssetManager;

/**
 * The FlexGroup reference implementation of the Asset Framework <i>IAssetManager</i> interface
 * <p>The FlexGroup framework provides an asset model that implements all of
 * AF's asset conceptual categories. The essential FlexGroup design feature is
 * that each individual dalived asset is associated with an asset type --
 * instances of that asset type determines how the AF interface is implemented
 * for individual assets.
 * @see IAssetType
 * <p>Application developers can provide multiple asset types within
 * the FlexGroup framework for a single application, potentially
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
 * the AF interface boundary, at this time the FlexGroup class
 * is equipped to handle all AF conceptual categories in
 * one encompassing class.
 * In principle it would be possible to instead provide individual
 * classes for each conceptual category (or class and implementation
 * for each AF interface aspect), and it might be moved to that
 * conceptual organization at a future date.
 * <p>Because flexassets is intended to model its data completely
 * and beforehand, and thus load the entire interpretive logic of a
 * collection of assets with only a single pass of set database queries,
 * the interpretive object should remain separate from the 
 * individually modifiable asset handles.
 * <p>In practice, different FlexGroup Tables may be cross-joined and instantiate several
 * AssetInstances from a single result scan, and in order to
 * amortize cost over several method calls on AssetInstance and related classes,
 * instances will be stateful and immutable, caching AssetInstance information
 * the first time, up to the first time that interpretation occurs (when the
 * earlier information is no longer meaingful and the data interpretation object
 * is committed to the asset). At that time, the database record will
 * be invalidated, and work formerly memoized will be discarded.
 *
 **/
 

public interface IFlexGroupManager
    extends IAssetManager,
	    ITemplateableAssetManager,
	    IGroupableAssetManager,
	    IParentAssetManager,
	    IAttributableAssetManager,
	    IRelatableAssetManager,
	    ISearchableAssetManager,
		IReferrerAssetManager
{

		
}
