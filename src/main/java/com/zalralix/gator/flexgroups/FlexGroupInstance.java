package com.zalralix.gator.flexgroups;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.BaseFlexInstance;
import com.zalralix.gator.interfaces.IFlexGroupInstance;
import com.zalralix.xcelerate.interfaces.IReplicate;

/**
 * Class FlexGroupInstance -  extends BaseFlexInstance and implements IFlexGroupInstance.
 * It holds Group specific data/fields. 
 */
public class FlexGroupInstance extends  BaseFlexInstance
implements IFlexGroupInstance
{

	/**
	 * Constructor FlexGroupInstance
	 * 
	 * @param ics
	 * @param typeName
	 */	
	public FlexGroupInstance(ICS ics,String typeName) {
		this(ics,typeName,null);
	}
	/**
	 * Constructor FlexGroupInstance
	 * 
	 * @param ics
	 * @param typeName
	 * @param id
	 */
	public FlexGroupInstance(ICS ics,String typeName,Long id) {
		// The template id starts as an empty string, not unset, until a template is assigned.
		super(ics,typeName,id);
		set(Schema.FlexGroupTemplateid,"");
	}
	/**
	 * Method copyFixAssetData.
	 * 
	 * @param ics
	 * @param src
	 * @param replicate
	 * @throws AssetException
	 * @see com.zalralix.assetframework.complexasset.ComplexAsset#copyFixAssetData(ICS, ComplexAsset, IReplicate)
	 */	
	public void copyFixAssetData(ICS ics,ComplexAsset src,IReplicate replicate) throws AssetException {	
		// Base asset data is fixed up first. Then the template reference is remapped through the
		// replicate, so the copy points at the mapped template id.
		super.copyFixAssetData(ics,src,replicate);
		// Assumes the source is a FlexGroupInstance; any other ComplexAsset throws
		// ClassCastException here.
		FlexGroupInstance fai=(FlexGroupInstance)src;
		// The template type comes from the source's manager, not from this instance's.
		FlexGroupManager faimgr=(FlexGroupManager)fai.assetManager;
		set(Schema.FlexGroupTemplateid,mapAssetID(faimgr.getTemplateType(),fai.get(Schema.FlexGroupTemplateid),replicate));
	}
	
	/**
	 * Method shareFixAssetData.
	 * @param ics
	 * @param replicate
	 * @return boolean
	 * @throws AssetException
	 * @see com.zalralix.assetframework.complexasset.ComplexAsset#shareFixAssetData(ICS, IReplicate)
	 */
	public boolean shareFixAssetData(ICS ics,IReplicate replicate) throws AssetException {
		boolean rval=super.shareFixAssetData(ics,replicate);
		FlexGroupManager faimgr=(FlexGroupManager)assetManager;
		// The template reference is checked, but only the base result is returned, so this check
		// never changes the boolean.
		checkAssetRef(ics,faimgr.getTemplateType(),get(Schema.FlexGroupTemplateid),replicate);
		return rval;
	}
}
