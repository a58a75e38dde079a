package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IReferrerAssetManager;
import com.zalralix.basic.interfaces.AssetException;

/**
 * Here filterAsset names the filter by String and needs no ICS, whereas
 * IFlexFilterInstance.filterAsset is called on the filter itself with an ICS. getFilterInfo and
 * findFilterDependencies take the same item type, viewer and altViewer arguments. They differ in
 * whether they fill an IFilterDescription or an IFilterDependencies.
 */
public interface IFlexFilterManager
    extends IAssetManager,
	    IFilterEnvironment,
	    IReferrerAssetManager
{

    /**
     * The FlexFilter filters asset into a different hierarchical location.
     */
    
    
    void filterAsset(String filterName,
		     IFilterableAssetInstance asset)
	        throws AssetException;

    
   /**
    * The web is a complex place, and pages can have a somewhat
    * complex structure.
    * AF provides AssetHandles, and since FlexAssets/FlexFilters are
    more or less defined as tables, we can't just infer a special
    X/Y table for each FlexAsset. As it turns out, what is needed here
    is a modest blob of html which describes the action of several flexfilters
    applied upon a single asset.
     */
    
    void getFilterInfo(String ItemTypeName,
		       String viewer,
		       String altViewer,
		       IFilterDescription description)
	           throws AssetException;

    /**
     * DType needs a mechanism to
     * discover the full set of dependencies for an AssetTypeFilter
     * such that when the filter is re-associated,
     * the screen can be repainted correctly with
     * only information from the AssetType that it is
     * focused on and getting information about specific filters implicit
     * in the DType focus internally.
     */
    
    /**
     *  It is important for the user to be able to get plain-language information 
     *  on what exactly a filter will do before he invokes it.
     */

        void findFilterDependencies(String ItemTypeName,
		       String viewer,
		       String altViewer,
		       IFilterDependencies dependencies)
	           throws AssetException;
    	
}
