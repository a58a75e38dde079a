package com.zalralix.gator.attributetypes;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.assetapi.def.AttributeDefProperties;
import com.fatwire.assetapi.def.AttributeTypeEnum;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.gator.interfaces.IAttributeTypeInstance;
import com.zalralix.gator.interfaces.IAttributeTypeManager;
import com.zalralix.gator.interfaces.IPresentationObject;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Plugin class for managing this particular asset type.
 * Each asset type has to have a plugin system so that
 * the asset handlers can call any actions it needs to.  This
 * provides for overridable actions.
 * <b>Asset Type Description:</b> One of the ComplexAsset classes.
 */
public class AttributeTypeManager extends AssetManager implements IAttributeTypeManager {
	/**
	 * Does nothing.
	 */
	public void AttributeTypeManager()
		{
		return;
		}
	
	/**
	 * Asset Type Description: One of the ComplexAsset classes.
	 * This method is used by the installation process to determine the
	 * schema that is used for this asset type.  The result is an
	 * 'add column' chain of commands to get the needed columns.
	 * @param schemaCmds The initial schema commands array to append to.
	 * @param dirPrefix The directory this asset type lives in.
	 * @param acl The ACLs.
	 */
	public void install(Vector schemaCmds, String dirPrefix, String acl, boolean bUpdateTables) throws AssetException {
        Vector cc_Null = new Vector(2);
        cc_Null.addElement(new ColumnConstraint(csHandle, 1));
		schemaCmds.addElement(new ColumnDefinition(csHandle, Schema.XMLURL, 12, new Integer(128), null, cc_Null));
		schemaCmds.addElement(new ColumnDefinition(csHandle, Schema.VALUETYPE, 12, new Integer(64), null, cc_Null));
		super.install(schemaCmds, dirPrefix, acl, bUpdateTables);
		return;
		}
		
	public FTValList inspect(String subtype, FTValList inputfields, String originalID)
			throws AssetException
		{
		FTValList vl = inputfields;
		if (vl == null)
			{
			vl = new FTValList();
			}
		vl.setValString(Schema.XMLURL, "editable optional file");
		vl.setValString(Schema.VALUETYPE, "editable optional string length 64");
		vl = super.inspect(subtype, vl, originalID);
		return vl;
		}
		
	/**
	 * Instancing creator for this asset type handler.
	 * This creates the instance of ComplexAsset that this
	 * asset type uses.
	 * @return ComplexAsset the new instance of the class.
	 */
	public ComplexAsset create()
		{
		return (create(null));
		}

	/**
	 * Instancing creator for this asset type handler.
	 * This creates the instance of ComplexAsset that this
	 * asset type uses.
	 * @param id The id to fill in the instance with.
	 * @return ComplexAsset the new instance of the class.
	 */
	public ComplexAsset create(Long id)
		{
		AttributeTypeInstance pti = new AttributeTypeInstance(csHandle, assetPrimaryTableName, id);
		return pti;
		}

	/**
	 * Get the presentation object.
	 * This creates the presentation object from the XML stored for the attribute type.
	 * @param id The id of the object the presentation object belongs to.
	 * @return PresentationObject The corresponding presentation object
	 * @exception AssetException If there is an error
	 */
	public IPresentationObject getPresentationObject(String id) throws AssetException
		{
		// Load the Java AttributeType Instance.
		IAttributeTypeInstance ati = (IAttributeTypeInstance) load(id);
		if (ati == null)
			{
			return (null);
			}
		// Get the XML object.
		String url = ati.getXML();
		if ((url == null) || (url.length() == 0))
			return null;
		
		// Create the presentation object.
		IPresentationObject rval = null;
		try {
			rval = parseXML(url);
		} catch (Exception e) {
			throw (new AssetException(e.getMessage()));
		}

		return rval;
		}

	/**
	 * Saves the asset. When creating a new one, it first creates a presentation
	 * object from the XML, always checking it against its DTD, so invalid XML is rejected.
	 * @param assetInstance The asset instance.
	 * @param updating If this is an update, then this parameter is true.
	 * @param da The data accumulator to use.
	 * @exception AssetException Reports when a specific error occurs, or any other exceptions.
	 */
	public void saveNoLocks(ComplexAsset assetInstance, boolean updating, IAssetDataAccumulator da) throws AssetException
		{
		if (updating == false)
			{
			// Creating a new one.
			IAttributeTypeInstance ati = (IAttributeTypeInstance) assetInstance;
			String url = ati.getXML();
			if ((url != null) && (url.length() > 0))
				{
				try
					{
					new PresentationObject(csHandle, url, true);
					}
				catch (Exception e)
					{
					throw (new AssetException(e.getMessage()));
					}
				}
			}
		super.saveNoLocks(assetInstance, updating, da);
		}

	/**
	 * Support for building searches
	 * This adds necessary search terms to this asset to the search logic.
	 */
	public boolean buildSearch(
				String optionalSubtype,
				SearchObject so,
				String assetPrimaryAlias,
				String assetWorkflowAlias,
				FTValList fields,
				boolean searchAttributes) throws AssetException
		{
		if (super.buildSearch(optionalSubtype, so, assetPrimaryAlias, assetWorkflowAlias, fields, searchAttributes) == false)
			return false;

		return true;
		}

	/**
	 * Tell this base asset type what special properties it has.
	 * @return IAssetTypeProperties An Asset Type Properties class implementation.
	 */
	public IAssetTypeProperties getAssetTypeProperties() throws AssetException
		{
		IAssetTypeProperties props = new AssetTypeProperties();
		props.setCanAddSubtypes(false);
		props.setRenderUsingTemplate(false);
		props.setCanPreview(false);
		props.setIsCoreAssetType(true);
		return props;
		}

	/**
	 * Parse the given XML into a PresentationObject object.
	 * @param url The XML to parse.
	 * @return PresentationObject
	 * @exception Exception If any errors occur.
	 */
	private IPresentationObject parseXML(String url) throws Exception
		{
	    PresentationObject po = new PresentationObject(csHandle, url);
		return (po);
		}

	
    /**
     * List of this asset type specific attributes.
     */
    protected List<AttributeDef> getAttributesDefinitions(String subType) {
    	List<AttributeDef> lst = new ArrayList<AttributeDef>();
    	lst.add(_getUrlXml(csHandle));
    	lst.add(_getValueType(csHandle));
    	return cloneAttributeDefList(lst);

    }

    private AttributeDef _getUrlXml(ICS ics) {
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        AttributeDef attdef = new AttributeDefImpl("urlxml", "", AttributeTypeEnum.URL, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;
    }
    
    private AttributeDef _getValueType(ICS ics) {
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        AttributeDef attdef = new AttributeDefImpl("valuetype", "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(false);
        attdef.setProperties(props);
        return attdef;
    }


}
