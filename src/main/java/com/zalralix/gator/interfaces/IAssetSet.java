package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.interfaces.AssetException;

import java.util.Locale;
import java.util.Map;

/**
* Interface to an asset list retrieval service.
*
*/
public interface IAssetSet
{
	/**
	* Unspecified ordering method, default initial value.
	*/
	public static final int ORDERING_NONE = 0;
	
	/**
	* Ascending order
	*/
	public static final int ORDERING_ASCENDING = 1;
	
	/**
	* Descending order
	*/
	public static final int ORDERING_DESCENDING = 2;

	/**
	 * No method (action, retrieval, etc), default initial value.
	 */
	public static final int METHOD_NONE = 0;
		
	/**
	 * Naive first entry method (list or result set)
	 */
	public static final int METHOD_FIRST = 1;
	
	/**
	 * Random method (action, list / result set)
	 */
	public static final int METHOD_RANDOM = 2;
	
	/**
	 * Highest value method (action, list / result set)
	 */
	public static final int METHOD_HIGHEST = 3;
	
	/**
	* Sets the locale to be used for multi-lingual display. 
	*/
	public abstract void setLocale(Locale locile);
	
	/**
	 * Sets the deployment type
	 */
	public abstract void setDeptype(int deptype);

	//
	// Data selection
	//
    /* 
     * descriptor contains the complete description of an inheritance based search.
     * searchstate maintains results when performing this filtering separately and 
     * afterwards. It is optional.
     */
	public abstract void setSearchedAssets( String rootAssetType,
                                            IList descriptor,
                                            ISearchState searchstate )
      throws NoSuchFieldException,
             AssetException;

	/**
   * Same as the three-argument setSearchedAssets, with a flag for
   * including descendant assets.
   */
  public abstract void setSearchedAssets( String rootAssetType,
                                          IList descriptor,
                                          ISearchState searchstate,
                                          boolean includeDecedents )
      throws NoSuchFieldException,
             AssetException;

	/**
	* Selects a single asset.
	*/
	public abstract void setSingleAsset(String rootAssetType, String name) throws AssetException;
	
	/**
	 * Select the specified list of assets, ordered according to the presence of assets in
	 * the given qlist.
	 */
	public abstract void setListedAssets(IList list, ITypedQueryList qlist) throws NoSuchFieldException, AssetException;
	
	/**
	 * Select the specified list of assets, ordered according to the presence of assets in
	 * the given qlist and the confidence rating of those assets
	 */
	public abstract void setListedAssetsWithConfidence(IList list, ITypedQueryList qlist) throws NoSuchFieldException, AssetException;
	
	//
	// Data retrieval
	//
	
	/**
	* get assets performs the physical retrieval of assets. It returns an iList
	*/
	public abstract IList getAssets(IList outputProperties, int ordering, int method, boolean includeInactiveControls, boolean includeChildAttributes) throws NoSuchFieldException, AssetException;
	
  /**
   * Same as the five-flag getAssets, plus idMaps, a map from String to StringBuilder. How idMaps
   * is read or written is left to the implementation.
   */
  public abstract IList getAssets(IList outputProperties, int ordering, int method, boolean includeInactiveControls, boolean includeChildAttributes, Map<String, StringBuilder> idMaps) throws NoSuchFieldException, AssetException;
  
  /**
	* Shorter form of getAssets without the includeChildAttributes flag.
	*/
	public abstract IList getAssets(IList outputProperties, int ordering, int method, boolean includeInactiveControls) throws NoSuchFieldException, AssetException;
  /**
	* Shorter form of getAssets without the includeInactiveControls flag.
	*/
	public abstract IList getAssets(IList outputProperties, int ordering, int method) throws NoSuchFieldException, AssetException;
	
	/**
	* return just the count of assets.
	*/
	public abstract int getAssetCount(IList outputProperties, boolean includeInactiveControls, boolean includeChildAttributes) throws NoSuchFieldException, AssetException;
	
  /**
  * getAssetCount without the includeChildAttributes flag
  */
  public abstract int getAssetCount( IList outputProperties, boolean includeInactiveControls ) throws NoSuchFieldException, AssetException;
  /**
  * getAssetCount without the includeInactiveControls and includeChildAttributes flags
  */
  public abstract int getAssetCount( IList outputProperties ) throws NoSuchFieldException, AssetException;

	/**
	 * gets the attribute values for the given search result
	 */
	public abstract IList getAttributeValues(int assetType, String attrName, String outKey, boolean includeInactiveControls) throws AssetException;

	/**
	* Shorter form of getAttributeValues without the includeInactiveControls flag.
	*/
	public abstract IList getAttributeValues(int assetType, String attrName, String outKey) throws AssetException;


	/**
	 * Returns nothing, so any results must come back through queryList. outColumnNamePrefix and
	 * allowDups are passed through to the implementation.
	 */
	public abstract void getMultipleAttributeValues( IList queryList, String outColumnNamePrefix, boolean allowDups, boolean includeInactiveControls ) throws NoSuchFieldException, AssetException;

	/**
	 * Shorter form without the includeInactiveControls flag.
	 */
	public abstract void getMultipleAttributeValues( IList queryList, String outColumnNamePrefix, boolean allowDups ) throws NoSuchFieldException, AssetException;

	/**
	 * Counterpart of getAttributeValues that returns only a count, without the assetType argument.
	 */
	public abstract int getAttributeValueCount(String attrName, String outKey, boolean includeInactiveControls) throws AssetException;
	
    /**
    * Shorter form of getAttributeValueCount without the includeInactiveControls flag.
    */
    public abstract int getAttributeValueCount(String attrName, String outKey) throws AssetException;
	
	/**
	 * ratingMod is passed through unchanged. Its range is not limited by this interface.
	 */
	public abstract void establishRatings(int ratingMod) throws AssetException;
}
