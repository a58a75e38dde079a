package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

/**
 * The GenericPromotion reference implementation of the Asset Framework <i>IAssetManager</i> interface
 * <p>The GenericPromotion framework provides an asset model that implements all of
 * AF's asset conceptual categories. The essential GenericPromotion design feature is
 * that each individual dalived asset is associated with an asset type --
 * instances of that asset type determines how the AF interface is implemented
 * for individual assets.
 * @see IAssetType
 * <p>Application developers can provide multiple asset types within
 * the GenericPromotion framework for a single application, potentially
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
 * the AF interface boundary, at this time the IPromotionManager class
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
 * <p>In practice, different FlexAsset Tables may be cross-joined and instantiate several
 * AssetInstances from a single result scan, and in order to
 * amortize cost over several method calls on AssetInstance and related classes,
 * instances will be stateful and immutable, caching AssetInstance information
 * the first time, up to the first time that interpretation occurs (when the
 * earlier information is no longer meaingful and the data interpretation object
 * is committed to the asset). At that time, the database record will
 * be invalidated, and work formerly memoized will be discarded.
 *
 **/
 

public interface IPromotionManager
			extends IAssetManager,
					IRatedAssetManager
{

   /**
    * This relationship asset contains three identifiers: source and target, all
    * of enterprise-asset. RulesetId gives us the rules 
    */

    ITypedQueryList getOverriddenRelationships(IList name, String relType)
            throws NoSuchFieldException, AssetException;

	/** RelationshipSource finds the target visitor and ranges back
	 *  Inside a domain
	 */
	   
    ITypedQueryList getRelationshipTargets(IList name, ITypedQueryList assets, String relType)
            throws NoSuchFieldException, AssetException;

	/*
	 * We have to do this using two different groups, so when its appropriate
	 * to put in any sort of time, date, etc.  constraint we can
	 */
	IQueryList getDiscountRulesetIDs(IQueryList assets)
            throws NoSuchFieldException, AssetException;

	/**
	 * Takes no arguments and may throw only AssetException. The relationship and ruleset lookups
	 * above also declare NoSuchFieldException. This manager also inherits getRulesetIDs and
	 * getRulesetEncoding from IRatedAssetManager, alongside getDiscountRulesetIDs.
	 */
	IQueryList getAllPromotions()
        throws AssetException;


	/**
	 * The only promotion lookup here that narrows by a filter type. Like getAllPromotions, it
	 * returns an IQueryList.
	 */
	IQueryList getPotentialPromotions(String filterType)
       throws AssetException;


}
