package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetInstance;
import com.zalralix.basic.interfaces.AssetException;

/**
 *  The IFlexFilterInstance interface extends
 *  the standard asset framework assetinstance interface;
 *  it mainly declares an asset which is fully capable of
 *  describing a standard flex filter,
 *  but also provides for GUI-builders tending towards
 *  abstract filter-handles.
 *  More abstract filter-handle builders would need to
 *  generate java source handles,
 *  and since we may begin to generate such python
 *  unmanaged code libraries, it is useful to plan
 *  something to be associated with each standard
 *  filter object.
 *  Indeed, we also want to create AsyncFFtasks 
 *  which describe objects fully capable of doing
 *  such work, further confirming the idea that a flexfilter
 *  should be capable of modeling at least these two behaviors.
 *  JavaClass and Arguments do this.
 *
 */
 

public interface IFlexFilterInstance extends IAssetInstance
{
	
	/**
	*  The JavaClass is a short name
	*  which modules reference to derive longer names.
	**/
	public String getJavaClass();
	/**
	 * Expects the same short name that getJavaClass returns. Modules derive the longer name from
	 * it.
	 */
	public void setJavaClass(String name);

	/**
	* The IList of Arguments is applied to the
	* JavaClass via reflection after
	* the Default constructor (not described,
	* but present in FlexFilter) is
	* called.
	**/
	public IList getArguments();
	/**
	 * Declares the checked NoSuchFieldException, which callers must catch or rethrow; getArguments
	 * declares no exception. These arguments are what get applied by reflection after the default
	 * constructor, so replacing them changes how the JavaClass is later configured.
	 */
	public void setArguments(IList arguments)
	    throws NoSuchFieldException;
	

	/**
	* Most flex filters permit creation and edit capabilities,
	* so associate a special URL with each instance.
	*/
	public String getEditURL(ICS ics)
		throws AssetException;
	
	
	
	/**
	 *  We really want only one set of filtering methods
	 *  defined and supported ...
	 */
	public void filterAsset(ICS ics,
							IFilterableAssetInstance asset)
		     throws AssetException;
	
	
	 /**
     	* The DType instances described here use this special method
 		to get a list handle to discover and declare which
		arguments present with each edit, rendering and filtering method
		on the asset table, and thus are legal arguments for them.
	 	*/
	IList getLegalArguments(ICS ics)
	  	throws AssetException;
	
	
	
	
     /**
     * A filter argument may declare a fixed set of values which are valid
     * or introspective code may determine the legal values --- automatically
     * giving a correct dropdown list in a GUI --- but this is not required
     * and it remains legal that an argument has no values described or provided.
     * <br>The columns for this list are the same as for the column/value list for
     * the asset getGroupAssetsList method, although fewer columns are required.
     **/
    IList getArgumentLegalValues(ICS ics, String argumentName)
	    throws AssetException;


    /**
     * Collects the dependencies of this filter into the given
     * dependencies object.
     **/
    void getFilterDeps(ICS ics,
		       String viewer,
		       String altViewer,
		       IFilterDependencies dependencies)
	    throws AssetException;


}
