package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.xcelerate.interfaces.IAsset;

public interface IFilterableAssetInstance extends IAsset 
{	
	String getAssetTypeName();
	String getAssetID();
	String getName();
	String get(String columnName);

	String getGroupTypeName();

	/**
	 * Takes no locale. The overload below selects a locale explicitly, and getMergedAttribute is a
	 * separate lookup by name only.
	 */
	IListBasic getAttribute(String attributeName);

	IListBasic getAttribute(String attributeName, String locale);

	IListBasic getMergedAttribute(String attributeName);
	
	/**
	 * IGroupableAssetInstance declares the same getParentAssetIDs signature. IFlexAssetInstance
	 * and IFlexGroupInstance extend both interfaces, so changing one declaration alone breaks
	 * those combined interfaces.
	 */
	IList getParentAssetIDs();
	
    /**
     * derived grouptypes and parents are used in various ways.
     * This is used to allow a field such as "creation date"
     * to be split up into year/month/day sets
     * and to allow this derived set to appear
     * as part of the group hierarchy for the given asset.
     **/
    public void addDerivedGroupParent(String description,
                                      String parentAssetType);
    
    /**
     * The derived attribute value becomes part of an asset's attribute.
     **/
    
    public void addDerivedDataValue(String attributeType,
                                     String type,
                                     String description,
									 String value );

    /**
     * These four-argument overloads differ only in the type of value: String, byte[] or FTVAL. A
     * bare null passed as value is ambiguous among them and will not compile, so cast it to the
     * intended type.
     */
    public void addDerivedDataValue(String attributeType,
                                    String type,
                                    String description,
                                    byte[] value);

    public void addDerivedDataValue(String attributeType,
                                    String type,
                                    String description,
									FTVAL value);

    /**
     * The six-argument forms put locale before the value and mimetype after it. A bare null value
     * is likewise ambiguous between the byte[] and FTVAL overloads.
     */
    public void addDerivedDataValue(String attributeType,
                                    String type,
                                    String description,
                                    String locale,
                                    byte[] value,
                                    String mimetype);

	
    /**
     * A derived DataValue remains private to the asset.
     * It is a very powerful feature as FilterableAssetInstance
     * lets you get into the innards of an asset -- the attributes --
     * but of course it does no good if those changes expire
     * once the filtergroup is out of scope.
     **/

    public void addDerivedDataValue(String attributeType,
                                    String type,
                                    String description,
                                    String locale,
									FTVAL value,
                                    String mimetype);



    /**
     * As with Derived DataValues, Derived Relationship objects
     * become part of the filter group asset's private interpretation
     * of the subject asset.
     * These changes do not affect the database, but they do
     * let the FilterGroup do derived interpretion of the database.
     **/
	
    public void addDerivedRelationship(String relationshipTypeName,
                                       String sourceAssetID,
                                       String targetAssetID,
                                       String description,
                                       double strength);

}
