/*
 * Holds the set of asset types a recommendation may recommend: either an explicit list or an "all"
 * flag inherited from TypeList. copyFixData rebuilds the list from a source, mapping each type
 * through the replicate, while shareFixData only checks each type against it. scatter and gather
 * move the list under the prefix plus "types" when that attribute is enabled. inspect and
 * getTypesAttributeDef describe the same "types" attribute as an editable, optional array of
 * strings.
 */
package com.zalralix.gator.relationships;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.assetapi.def.AttributeDefProperties;
import com.fatwire.assetapi.def.AttributeTypeEnum;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.common.TypeList;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInput;
import java.util.Collections;

/**
 * class for specifying which types are recommendable types for a recommendations
 * tree item.  Can be all types
 */
public class RecTypes extends TypeList
{
    public RecTypes()
    {
    }
    
	public RecTypes(ObjectInput is) throws IOException, ClassNotFoundException {
		super(is);
	}

	public void copyFixData(ICS ics, RecTypes src, IReplicate replicate) throws AssetException
	{
		// Clearing first makes the result hold only the source's types rather than a merge with
		// types already present.
		clearAssetTypes();
		
		// When the source stands for all types, only the flag is copied and no individual types
		// are mapped.
		if (src.isAll())
		{
			setAll();
		}
		else
		{
			String [] types = src.getAllAssetTypes();
			int i = 0;
			while (i < types.length)
			{
				addAssetType(ComplexAsset.mapAssetType(types[i++], replicate));
			}
		}
	}
	
	public void shareFixData(ICS ics, IReplicate replicate) throws AssetException
    {
		// An all-types list names no individual types, so there is nothing to check.
		if (!isAll())
		{
			String [] types = getAllAssetTypes();
			int i = 0;
			while (i < types.length)
			{
				ComplexAsset.checkAssetType(ics, types[i++], replicate);
			}
		}
    }
	
	public void scatter(ICS ics, String sPrefix, boolean excludeFlag, FTValList attrs)
    {
        // The attribute name "types" must match the field declared in inspect and the name used in
        // getTypesAttributeDef.
        if (ComplexAsset.isAttrEnabled(attrs, excludeFlag, "types"))
        	scatter(ics, sPrefix + "types", true);
    }
    
    public void gather(ICS ics, String sPrefix, boolean excludeFlag, FTValList attrs)
    {
        if (ComplexAsset.isAttrEnabled(attrs, excludeFlag, "types"))
                gather(ics, sPrefix + "types", true);
    }
    
    public static void inspect(ICS ics, String subtype, FTValList fields, String pubid) throws AssetException
    {
        // this attribute is always editable
        fields.setValString("types", "editable optional array 0 string unlimited");
    }
	

	
	public static AttributeDef getTypesAttributeDef()
	{
		AttributeDef stringDef = new AttributeDefImpl("TypesArray", AttributeTypeEnum.STRING);
		AttributeDefProperties rAttProps = new AttributeDefProperties();
		rAttProps.setEditable(true);
		rAttProps.setMinElementCount(0);
		rAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
		rAttProps.setDataMap(Collections.<String, AttributeDef>singletonMap(stringDef.getName(), stringDef));
		// The outer "types" attribute is an array whose elements are described by the single
		// "TypesArray" string definition in the data map.
		AttributeDef attdef = new AttributeDefImpl("types", "Asset Types", AttributeTypeEnum.ARRAY, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(rAttProps);
		return attdef;
	}
}
