package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetInstance;
import com.zalralix.visitor.interfaces.RulesetMap;

/**
* All relationship types must implement this interface. While many functions come from IAssetInstance,
* this interface also includes functions to handle selection, sort order, rulesets and recommendations.
* <p>
* A relationship is a type of asset which either has pre-defined search criteria used to express
* recommendations, or uses manually-added recommendations. Manually-added recommendations carry
* a confidence value.
*/
public interface IRelationshipInstance extends IAssetInstance, IRenderableAssetInstance
{
    
	////////////////////////////////////////////////////////////////////////////
	//	Constants
	////////////////////////////////////////////////////////////////////////////
	public static final int PICK_RANDOM		            = 0;	
	/**
	 * PICK_RANDOM, PICK_HIGHEST and PICK_FIRST are the only codes the selection style section
	 * allows, and the setter's int type does not enforce this.
	 */
	public static final int PICK_HIGHEST 	            = 1;
	public static final int PICK_FIRST	                = 2;
	/**
	 * A confidence equal to this constant means the value plays no part. Compare against the
	 * constant rather than a literal.
	 */
	public static final double CONFIDENCE_IGNORE	    = 0.0;      // Confidence level ignored

	/**
	 * OVERRIDEABLE_TRUE is 0 and OVERRIDEABLE_FALSE is 1, so this value must not be read as a
	 * C-style flag where nonzero means true.
	 */
	public static final int OVERRIDEABLE_TRUE       = 0;
	public static final int OVERRIDEABLE_FALSE      = 1;
	
	/**
	 * Zero here means MAP_CHILDREN, not "no mapping". MAP_NONE is 1.
	 */
	public static final int MAP_CHILDREN            = 0;
	public static final int MAP_NONE                = 1;

	////////////////////////////////////////////////////////////////////////////
	//	Methods
	////////////////////////////////////////////////////////////////////////////
    
    ////////////////////////////////////////////////////////////////////////////
    //	Selection Style
    //  ------------------------------------------------------------------------
    //	One of PICK_RANDOM, PICK_HIGHEST or PICK_FIRST.
    ////////////////////////////////////////////////////////////////////////////
    /**
    * @return  The selection style.
     */
	public int getSelectionStyle();
    /**
    * @param selectionStyle The selection style
     */
	public void setSelectionStyle(int selectionStyle);

    ////////////////////////////////////////////////////////////////////////////
    //	Overrideable
    //  ------------------------------------------------------------------------
    //	Controls whether or not this relationship is overrideable; one of
    //  OVERRIDEABLE_TRUE or OVERRIDEABLE_FALSE.
    ////////////////////////////////////////////////////////////////////////////
	public int getOverrideable();
	/**
	 * Pass only OVERRIDEABLE_TRUE or OVERRIDEABLE_FALSE. Any other int still compiles.
	 */
	public void setOverrideable(int overrideable);

    ////////////////////////////////////////////////////////////////////////////
    //	Map Type
    //  ------------------------------------------------------------------------
    //	One of MAP_CHILDREN or MAP_NONE.
    ////////////////////////////////////////////////////////////////////////////
	public int getMaptype();
	/**
	 * Pass only MAP_CHILDREN or MAP_NONE. Any other int still compiles.
	 */
	public void setMaptype(int maptype);
	
    ////////////////////////////////////////////////////////////////////////////
    //	Sort Order
    ////////////////////////////////////////////////////////////////////////////
	public IList getSortOrder();
    /**
    * @param sortOrder The sort order
    * @throws NoSuchFieldException If an error occurs
     */
	public void setSortOrder(IList sortOrder) throws NoSuchFieldException;

    ////////////////////////////////////////////////////////////////////////////
    //	Ruleset Handling
    ////////////////////////////////////////////////////////////////////////////
    /**
    * @param ics    ICS context
    * @param name   The name of the ruleset
     */
	public void getSelectionRuleset(ICS ics, String name);
    /**
    * @param ics    ICS context
    * @param name   The name of the ruleset
     */
	public void setSelectionRuleset(ICS ics, String name);
    /**
    * @return  RulesetMap
     */
	public RulesetMap getSelectionRulesetMap();
    /**
    * @param map The ruleset map
     */
	public void setSelectionRulesetMap(RulesetMap map);

    ////////////////////////////////////////////////////////////////////////////
    //	SQL Query
    ////////////////////////////////////////////////////////////////////////////
    /**
    * @param query The SQL query string
     */
	public void setSQLQueryString(String query);
    /**
    * @return  String
     */
	public String getSQLQueryString();
    /**
    * @param elementAsset The element asset
     */
	public void setElementAsset(String elementAsset);
    /**
    * @return  String
     */
	public String getElementAsset();
	
    ////////////////////////////////////////////////////////////////////////////
    //	Recommendations
    ////////////////////////////////////////////////////////////////////////////
	public IList getManualRecommendations();
    /**
     * Clear the list of manually added recommendations for the given relationship.
     */
	public void clearManualRecommendations();
	/**
	 * Adds a manually entered recommendation for the given relationship.
	 * 
	 * @param id        The ID of the parent
	 * @param child     The ID of the child
	 * @param conf      The confidence value
	 * @param token     The token
	 */
	public void addManualRecommendation(String id, String child, double conf, String token);
    /**
    * @param id     The ID of the parent
    * @param child  The ID of the child
    * @param token  The token
     */
	public void deleteManualRecommendation(String id, String child, String token);
	/**
	 * Takes the same token string as addManualRecommendation and deleteManualRecommendation, and
	 * returns the result as a new IList.
	 */
	public IList sortManualRecommendations(String token);
	
	////////////////////////////////////////////////////////////////////////////
	// Recommendations Support Methods
	//  ------------------------------------------------------------------------
	//	addAssetType adds to (doesn't set) the asset type list of a relationship.
	//	hasType checks for the presence of an asset type.
	///////////////////////////////////////////////////////////////////////////////
    /**
    * @return  String[]
     */
    public String[] getAllAssetTypes();
    /**
    * @param assetType The asset type
     */
    public void addAssetType(String assetType);
    /**
    * @param assetType The asset type
     */
    public void deleteAssetType(String assetType);
    /**
     * Clear the list of asset types.
     */
    public void clearAssetTypes();
    public void setAll();
    public boolean isAll();
    /**
    * @param assetType The asset type
    * @return  true/false
     */
    public boolean hasType(String assetType);
}
