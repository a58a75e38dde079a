/*
 * Manages the segment asset type. It creates SegmentInstance objects, installs and removes the
 * type's tables, and keeps each segment's rating ruleset in step with asset writes. An Extension
 * built from the primary table name stores the row linking an asset id to a ruleset id. A rule
 * manager turns that id into ruleset text and a ruleset map. Create and write save the ruleset and
 * store the returned id on the instance, read loads the id and resolves it, and removal clears the
 * row.
 */
package com.zalralix.gator.segments;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.assetapi.def.AttributeDefProperties;
import com.fatwire.assetapi.def.AttributeTypeEnum;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.gator.common.Extension;
import com.zalralix.gator.common.VisitorAssetManager;
import com.zalralix.gator.interfaces.ISegmentManager;
import com.zalralix.gator.util.Properties;
import com.zalralix.visitor.interfaces.IRuleManager;
import com.zalralix.visitor.interfaces.RuleManagerFactory;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The Segment asset manager implementation.
 */
public class SegmentManager extends VisitorAssetManager implements ISegmentManager
{
	//---------------------------------------------------------------
	// member variables
	//---------------------------------------------------------------
	private IRuleManager ruleMgr;
	/**
	 * Assigned only in setupReferences and install, so every extension-based call relies on one of
	 * them having run.
	 */
	private Extension extension;
	protected static final String EMPTY = "";
	
	public void SegmentManager()
	{
		this.ruleMgr = null;
		this.extension = null;
	}

	/**
	 * The base setup runs first, then the rule manager and extension are obtained for the same ICS
	 * and table.
	 */
	public void setupReferences(ICS cs, IAssetTypeManager assetTypeMgr , String assetPrimaryTableName) throws AssetException
	{
		super.setupReferences(cs, assetTypeMgr, assetPrimaryTableName);
		ruleMgr = RuleManagerFactory.getRuleManager(cs);
		extension = new Extension(cs, assetPrimaryTableName);
	}

	//--------------------------------------------------------------
	// inherited, customized and utility methods
	//--------------------------------------------------------------
	public ComplexAsset create()
	{
		return create(null);
	}
	
	/**
	 * assetid may be null, as in create().
	 */
	public ComplexAsset create(Long assetid)
	{
		SegmentInstance sti = new SegmentInstance(csHandle, assetPrimaryTableName, assetid);
		return sti;
	}
	
	//--------------------------------------------------------------
	// Queries
	//--------------------------------------------------------------
	
	public IQueryList getAllSegments() throws AssetException {
		// null is passed as the query argument to request every segment.
		return getAssetQueryList(null);
	}
	
	/**
	 * First step of a two-step lookup: asset ids to ruleset ids. getRulesetEncoding then turns
	 * those ids into their encodings.
	 */
	public IQueryList getRulesetIDs(IQueryList assetIDs) throws AssetException, NoSuchFieldException {
		return extension.getRulesetIDs(assetIDs);
	}

	public IQueryList getRulesetEncoding(IQueryList rulesetIds) throws NoSuchFieldException, AssetException {
		return extension.getRulesetEncoding(rulesetIds);
	}

	//--------------------------------------------------------------
	// Install and Deinstall
	//--------------------------------------------------------------
	public void deinstall() throws AssetException
	{
		// The extension's data is removed before the base type is deinstalled.
		extension.deinstall();
		super.deinstall();
	}

	/**
	 * Appends a name column of length 64, with the constraint list built here, to the caller's
	 * colDefs, so the caller's Vector is modified. The extension is created only after the base
	 * install and then installed with the same access list.
	 */
	@SuppressWarnings("unchecked")
	public void install(Vector colDefs, String uploadPath, String accessList, boolean launchTool) throws AssetException
	{
		// add the name column with its constraints
		Vector cc_Unique_NotNull = new Vector(2);
		cc_Unique_NotNull.addElement(new ColumnConstraint(csHandle, 3));
		colDefs.addElement(new ColumnDefinition(csHandle, "name", 12, new Integer(64), null, cc_Unique_NotNull));

		super.install(colDefs, uploadPath, accessList, launchTool);
		extension = new Extension(csHandle, assetPrimaryTableName);
		extension.install(accessList);
	}

	//--------------------------------------------------------------
	// special
	//--------------------------------------------------------------

	 public FTValList inspect(String subtype, FTValList input, String choice) throws AssetException {
		  
		// A non-null input list is modified and returned; a null input gets a fresh list. The
		// ruleset attribute is described before super.inspect sees the list.
		FTValList output = input;
		if (output == null) {
			output = new FTValList();
		 }
		output.setValString(Schema.SegmentRuleset, "editable optional ruleset \"rating\"");
		output = super.inspect(subtype, output, choice);
		return output;
	}
	
	protected void processInstance(BulkTransactionalAssetInstance ai, boolean fAfterWrite) throws AssetException
	{
		// Runs before the inherited processing of every instance.
		Properties.confirmMarketingStudio(csHandle);
		super.processInstance(ai, fAfterWrite);
	}

	/**
	 * Creation and update both go through saveRuleset, so an update replaces the stored ruleset
	 * with the instance's current one.
	 */
	protected void createLocalData(BulkTransactionalAssetInstance tai, IAssetDataAccumulator ada) throws AssetException
	{
		SegmentInstance sti = (SegmentInstance)tai;
		saveRuleset(sti);
	}
	
	protected void writeLocalData(BulkTransactionalAssetInstance newInstance, BulkTransactionalAssetInstance oldInstance, boolean isLocale, IAssetDataAccumulator ada) throws AssetException
	{
		SegmentInstance sti = (SegmentInstance)newInstance;
		saveRuleset(sti);
	}
	
	protected void removeLocalData(BulkTransactionalAssetInstance tai) throws AssetException
	{
		SegmentInstance sti = (SegmentInstance)tai;
		deleteRuleset(sti);
	}
	
	protected void readLocalData(BulkTransactionalAssetInstance self, boolean thisIsLocale, int override, int skelcall) throws AssetException
	{
		self.getAssetID();
		
		SegmentInstance si = (SegmentInstance)self;
		getRuleset(si);
	}
	
	/**
	 * Looks up the asset's extension row. The ruleid column is copied to ruleset_id, or the empty
	 * string is used when there is no row. An empty or null id clears the ruleset text and map.
	 * Otherwise the rule manager supplies both, so a row with ruleid R yields
	 * ruleMgr.getRuleset(R) as the ruleset text.
	 */
	private void getRuleset(SegmentInstance si) throws AssetException
	{
		IList idWrapper = extension.getRow(si.getAssetID());
		if (idWrapper.hasData()) {
			try {
				si.set(Schema.SegmentRuleset_id, idWrapper.getValue("ruleid"));
			} catch (NoSuchFieldException e) {
				// A missing ruleid column sets errno -13050 before the AssetException is thrown.
				csHandle.SetErrno(-13050);
				throw new AssetException(e.getMessage());
			}
		} else {
			si.set(Schema.SegmentRuleset_id, "");
		}

		String rulesetId = si.get(Schema.SegmentRuleset_id);
		
		if (rulesetId == null || rulesetId.length() == 0) {
			si.set(Schema.SegmentRuleset, "");
			si.clearRatingRulesetMap();
		}
		else {
		
			si.set(Schema.SegmentRuleset, ruleMgr.getRuleset(rulesetId));
			RulesetMap ratingRulesetMap = ruleMgr.getRulesetMap(rulesetId);
			si.setRatingRulesetMap(ratingRulesetMap);
		}
	}

	/**
	 * Dependencies come from both the ruleset text and its map and are added to alist.
	 */
	public void getAssetDependencies(AssetList alist, ComplexAsset ca) throws AssetException {
		SegmentInstance si = (SegmentInstance) ca;
		addRulesetDependencies(si.get(Schema.SegmentRuleset), si.getRatingRulesetMap(), alist);
	}

	public boolean buildSearch(String subtype, SearchObject sobject, String alias, String sTableName, FTValList attrs, boolean fMarket) throws AssetException
	{
		boolean baseReturn = super.buildSearch(subtype, sobject, alias, sTableName, attrs, fMarket);
		if (!baseReturn) return baseReturn;

		// A search that enables the ruleset attribute returns false. True is returned only when
		// the base search succeeded and ruleset was not requested.
		if (ComplexAsset.isAttrEnabled(attrs, fMarket, Schema.SegmentRuleset) == true) return false;

		return true;
	}

	/**
	 * A fresh properties object is built on each call: no subtypes, no template rendering, no
	 * preview, core type, unique names.
	 */
	public IAssetTypeProperties getAssetTypeProperties() throws AssetException {
		IAssetTypeProperties props = new AssetTypeProperties();
		props.setCanAddSubtypes(false);
		props.setRenderUsingTemplate(false);
		props.setCanPreview(false);
		props.setIsCoreAssetType(true);		
		props.setNameMustBeUnique(true);
		return props;
	}

	/**
	 * Extension rows for the deleted ids are removed after the base delete.
	 */
	public void deleteassetsNoLocks(Map assetids) throws AssetException
	{
		super.deleteassetsNoLocks(assetids);
		extension.deleteOwners(assetids);
	}
	
	private void saveRuleset(SegmentInstance si) throws AssetException
	{
		// The extension returns the id under which the ruleset was stored, and that id is written
		// back to the instance.
		si.set(Schema.SegmentRuleset_id, extension.setRuleset(si.getAssetID(), si.get(Schema.SegmentRuleset), si.getRatingRulesetMap()));
	}	

	/**
	 * Clears the row, the id and the map; the instance's ruleset text is left as it was.
	 */
	private void deleteRuleset(SegmentInstance si) throws AssetException
	{
		extension.clearRow(si.getAssetID());
		si.set(Schema.SegmentRuleset_id, "");
		si.clearRatingRulesetMap();
	}
	
	/**
	 * subtype is ignored. The ruleset definition is added first, then the ruleset map. An
	 * exception from either is caught, so the list may then hold fewer definitions, and the list
	 * is cloned before it is returned.
	 */
	@Override
	protected List<AttributeDef> getAttributesDefinitions(String subtype)
	{
	    List<AttributeDef> ret = new ArrayList<AttributeDef>();

    	try {
    	    ret.add(_getSegmentRulesetAttributeDef());
    	    ret.add(_getSegmentRulesetMapAttributeDef());
    	} catch (Exception ex) {	}
	    ret = (cloneAttributeDefList(ret));

    	return ret;
	}
	    
	//========================================================================
    
	private AttributeDef _getSegmentRulesetAttributeDef() {
    	Map<String, String> en = new HashMap<String, String>();
        // The ruleset attribute offers a single enum choice, "rating", mapped to an empty
        // string.
        en.put("rating", "");
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, en);
    	
    	AttributeDefProperties props = new AttributeDefProperties();
    	props.setEnumData(enumData);

        AttributeDef attdef = new AttributeDefImpl(Schema.SegmentRuleset, "", AttributeTypeEnum.STRING,  false);
        // Marked as metadata, like the ruleset map definition below.
        attdef.setIsMetadataAttribute(Boolean.TRUE);
        attdef.setProperties(props);
        return attdef;
    }

	//========================================================================

	private AttributeDef _getSegmentRulesetMapAttributeDef()
	{
	    // create the data map
        AttributeDef keyDef = new AttributeDefImpl("key", "", AttributeTypeEnum.STRING, true);
        AttributeDefProperties keyProps = new AttributeDefProperties();
        keyProps.setSize(64);
        keyDef.setProperties(keyProps);

        AttributeDef typeDef = new AttributeDefImpl("type", "", AttributeTypeEnum.STRING, false);
        AttributeDefProperties typeProps = new AttributeDefProperties();
        typeProps.setSize(255);
        typeDef.setProperties(typeProps);

        AttributeDef valueDef = new AttributeDefImpl("value", "", AttributeTypeEnum.STRING, false);
        AttributeDefProperties valueProps = new AttributeDefProperties();
        valueProps.setSize(255);
        valueDef.setProperties(valueProps);

        AttributeDef assetDef = new AttributeDefImpl("asset", "", AttributeTypeEnum.ASSETREFERENCE, false);
        AttributeDefProperties assetProps = new AttributeDefProperties();
        assetProps.setSize(255);
        assetDef.setProperties(assetProps);

        @SuppressWarnings("unchecked")
		Map attMap = new HashMap();
        attMap.put("key", keyDef);
        attMap.put("type", typeDef);
        attMap.put("value", valueDef);
        attMap.put("asset", assetDef);

        // A struct of four fields: key, a string of size 64 and the only one built with true; type
        // and value, strings of size 255; and asset, an asset reference of size 255.
        AttributeDef structDef = new AttributeDefImpl("Ruleset Map", AttributeTypeEnum.STRUCT);
        AttributeDefProperties structProps = new AttributeDefProperties();
        structProps.setDataMap(attMap);
        structDef.setProperties(structProps);

    	// wrap the data map in an array
        AttributeDefProperties mappingAttProps = new AttributeDefProperties();
        // The struct is wrapped in an editable multi-valued array attribute that may hold zero
        // entries. Its data map has a single entry keyed by the struct's name.
        mappingAttProps.setEditable(Boolean.TRUE);
        mappingAttProps.setMinElementCount(0);
        mappingAttProps.setDataMap(Collections.singletonMap(structDef.getName(), structDef));
        mappingAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        AttributeDef attdef = new AttributeDefImpl(Schema.SegmentRulesetMap, "", AttributeTypeEnum.ARRAY, false);
        attdef.setIsMetadataAttribute(Boolean.TRUE);
        attdef.setProperties(mappingAttProps);
        return attdef;
    }
}
