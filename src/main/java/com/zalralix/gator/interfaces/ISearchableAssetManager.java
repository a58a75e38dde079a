package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

/**
 * Searches, looks up and counts assets of one type against an ISearchState, limited to an input
 * asset list. The getAssetList methods return assets. The lookup methods return attribute values,
 * and their ByAsset variants return rows per subject asset. The count methods return the size of
 * the matching set as an int. Most methods declare NoSuchFieldException when the type lacks a
 * requested field, and AssetException when the SQL fails. createIndex and deleteIndex work on a
 * single column of the given asset type and report database problems as AssetException.
 */
public interface ISearchableAssetManager {
	/**
     * Return a list of assets matching the constraints in the given search state.
     * 
     * @param assetType The asset type
     * @param assetList The list of assets to search
     * @param state The search attributes
     * @return An IQueryList of assets
     * @throws AssetException If there was a problem
     * @throws NoSuchFieldException If one of the column names in the search attributes is invalid
     */
    public IQueryList getAssetList(String assetType, IQueryList assetList, ISearchState state)
            throws NoSuchFieldException, AssetException;
    
    
    /**
     * Same search as the three-argument form, plus the distinct flag that chooses whether the
     * SELECT is DISTINCT, as the lookup and count methods also allow.
     */
    public IQueryList getAssetList(String assetType, IQueryList assetList, ISearchState state, boolean distinct)
            throws NoSuchFieldException, AssetException;

	/**
     * Return a list of values that are defined for a group of assets
     * but that are filtered by a specific search state.
     * 
     * @param assetType The asset type
     * @param assetlist The list of assets
     * @param state The search attributes
     * @param store The table in which the values are stored
     * @param attribute The attribute
     * @param distinct Whether the SELECT should be DISTINCT or not
     * @return an IQueryList of selected information of searched assets
     * @throws AssetException           if an error occurs executing the SQL
     * @throws NoSuchFieldException     if the assetType does not support one of the requested fields
     */
	 IQueryList lookupAttributeValues(String assetType,
			IQueryList assetlist, ISearchState state, String store, String attribute,
			boolean distinct) throws NoSuchFieldException, AssetException;

	/**
     * Looks up multiple attributes at one time, like lookupAttributeValues().
     * 
     * @param assetType The asset type
     * @param assetlist The list of assets
     * @param state The rule attributes
     * @param store An IList specifying which columns we're looking up
     * @param distinct Whether the SELECT should be DISTINCT or not
     * @return an IQueryList of selected information of searched assets
     * @throws AssetException           if an error occurs executing the SQL
     * @throws NoSuchFieldException     if the assetType does not support one of the requested fields
     */
	public IQueryList lookupMultipleAttributeValues(String assetType,
			IQueryList assetlist, ISearchState state, IList store, boolean distinct)
			throws NoSuchFieldException, AssetException;

	/**
     * Like lookupMultipleAttributeValues(), except that it returns rows on
     * a per-subject basis.
     * 
     * @param assetType The asset type
     * @param assetlist The list of assets
     * @param state The rule attributes
     * @param store An IList specifying which columns we're looking up
     * @param distinct Whether the SELECT should be DISTINCT or not
     * @return an IQueryList of selected information of searched assets
     * @throws AssetException           if an error occurs executing the SQL
     * @throws NoSuchFieldException     if the assetType does not support one of the requested fields
     */
    public IQueryList lookupMultipleAttributeValuesByAsset(String assetType,
					                                       IQueryList assetlist,
					                                       ISearchState state,
					                                       IList store,
					                                       boolean distinct)
			throws NoSuchFieldException, AssetException;
    
    /**
     * Returns a count of the number of values defined for a group of assets
     * and filtered by a specific search state.
     * 
     * @param assetType The asset type
     * @param assetlist The list of assets
     * @param state The rule attributes
     * @param store The table in which the values are stored
     * @param attribute The attribute
     * @param distinct Whether the SELECT should be DISTINCT or not
     * @return the count of values
     * @throws AssetException           if an error occurs executing the SQL
     * @throws NoSuchFieldException     if the assetType does not support one of the requested fields
     */
	int countAttributeValues(String assetType, IQueryList assetlist,
			ISearchState state, String store, String attribute, boolean distinct)
			throws NoSuchFieldException, AssetException;

	/**
     * Return a count of the matching assets.
     * 
     * @param assetType The asset type
     * @param assetlist The list of assets
     * @param state The search attributes
     * @return an int count of assets based on search criteria
     * @throws NoSuchFieldException     if the assetType does not support one of the requested fields
     * @throws AssetException           if an error occurs executing the SQL
     */
	 int countAssets(String assetType, IQueryList assetlist,
			ISearchState state) throws NoSuchFieldException, AssetException;

	/**
     * Return a list of values that are defined for a given attribute for a
     * group of assets, coming from a given search state, per subject asset.
     * 
     * @param assetType The asset type
     * @param assetlist The list of assets
     * @param rule The search attributes
     * @param store The table in which the values are stored
     * @param attribute The attribute
     * @param distinct Whether the SELECT should be DISTINCT or not
     * @return an IQueryList of selected information of searched assets
     * @throws AssetException           if an error occurs executing the SQL
     * @throws NoSuchFieldException     if the assetType does not support one of the requested fields
     */
	 IQueryList lookupAttributeValuesByAsset(String assetType,
			IQueryList assetlist, ISearchState rule, String store,
			String attribute, boolean distinct) throws NoSuchFieldException,
			AssetException;

	/**
     * Select [DISTINCT] the information of subject assets (those that were in the input assetlist).
     * 
     * @param assetlist         IQueryList of assets against which matched attribute values are required 
     * @param attribute         The attribute
     * @param tag               The tag
     * @param distinct          Whether the SELECT should be DISTINCT or not
     * 
     * @return an IQueryList of selected information of searched assets
     * @throws AssetException           if an error occurs executing the SQL
     * @throws NoSuchFieldException     if the assetType does not support one of the requested fields
     */
	 IQueryList lookupAttributeValuesByAsset(IQueryList assetlist,
			String attribute, String tag, boolean distinct)
			throws NoSuchFieldException, AssetException;

	/**
     * Count the values for the given attribute of the given assets.
     * 
     * @param assetlist The list of assets
     * @param attribute The name of the attribute to count
     * @param tag The tag
     * @param distinct Whether the SELECT should be DISTINCT or not
     * @return the count of values
     * @throws AssetException           if an error occurs executing the SQL
     * @throws NoSuchFieldException     if the assetType does not support one of the requested fields
     */
	 int countAttributeValuesByAsset(IQueryList assetlist,
			String attribute, String tag, boolean distinct)
			throws NoSuchFieldException, AssetException;

	/**
     * Create an index on a column.
     * 
     * @param    assetType the asset type
     * @param    column the column on which to create the index
     * 
     * @exception AssetException If there was a DB problem
     */
	 void createIndex(String assetType, String column)
			throws AssetException;

	/**
     * Delete an index on a column.
     * 
     * @param assetType the asset type
     * @param column the column from which to delete the index
     * 
     * @exception AssetException If there was a DB problem
     */
	 void deleteIndex(String assetType, String column)
			throws AssetException;

}
