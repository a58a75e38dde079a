package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
* Factory interface for services relating to templateable assets.
*/
public interface ITemplateableAssetManager
{
    /**
     * Return a list of typed assets for the given assets.
     * 
     * @param type The template asset type to use
     * @param assetlist The IList of assets to operate on
     * @return The IList of typed assets
     * @exception AssetException If there was a problem
     * @exception NoSuchFieldException If a required field is missing
     */
    public IList getTypedAssets(String type,
                                IList assetlist)
    throws AssetException,
           NoSuchFieldException;

    /**
     * Get a list of asset types for the given assets.
     *
     * @param assetlist The assets to use
     * @return A list of asset types
     * @exception AssetException If there was a problem
     * @exception NoSuchFieldException
     */
    public IList getAssetTypes(IList assetlist)
    throws AssetException,
           NoSuchFieldException;
    
    /**
     * Takes a template asset type as getTypedAssets does and declares the same two exceptions. As
     * the name says, the returned list is sorted, and the implementation decides the sort order.
     */
    public IList getSortedTypedAssets(String type, IList instanceList) 
    throws AssetException, NoSuchFieldException;
}
