package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

import java.util.Locale;
import java.util.Map;

/**
 * The relationship manager is used to get recommendations, and acts upon relationship assets.
 */
public interface IRelationshipManager extends IAssetManager
{
    /**
     * Get recommendations.
     * 
     * @param type          The type of recommendation
     * @param parent        The parent asset
     * @param pickStyle     The style of picking
     * @param action        The action
     * @param locale        The locale
     * @param prune         Whether to prune
     * @param max           The maximum
     * @return              An IList
     * @throws NoSuchFieldException If an error occurs
     * @throws AssetException If an error occurs
     */
    public IList getRecommendations(String type, IList parent, int pickStyle, int action, Locale locale, boolean prune, int max) throws NoSuchFieldException, AssetException;
    
    /**
     * Get recommendations.
     * 
     * @param type          The type of recommendation
     * @param parent        The parent asset
     * @param pickStyle     The style of picking
     * @param action        The action
     * @param locale        The locale
     * @param prune         Whether to prune
     * @param max           The maximum
     * @param context       Parameters used by dynamic relationship resolution
     * @return              An IList
     * @throws NoSuchFieldException If an error occurs
     * @throws AssetException If an error occurs
     */
    public IList getRecommendations(String type, IList parent, int pickStyle, int action, Locale locale, boolean prune, int max, Map<String, StringBuilder> context) throws NoSuchFieldException, AssetException;
    
    /**
     * Get manual recommendations.
     */
    public IList getManualRecommendations(String type) throws AssetException;

    /**
     * Get SQL recommendations.
     */
    public IList getSQLRecommendations(String token) throws AssetException;
    
    /**
     * @param assetlist The asset list
     * @return IQueryList
     * @throws NoSuchFieldException
     * @throws AssetException
     */
    public IQueryList getRulesetEncoding(IQueryList assetlist) throws NoSuchFieldException, AssetException;
}
