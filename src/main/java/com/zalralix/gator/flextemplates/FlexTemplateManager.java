/*
 * Manages one flex template asset type. setupReferences reads the type's group template, attribute
 * and filter types and finds the parent group template manager (fgtm), and most later methods rely
 * on those fields, so it must run first. Each instance's renderid names a render Template. The
 * manager checks it on save, reports it as a dependency and clears it when that Template is
 * deleted. Attribute lookups merge the template's own attributes, attributes and groups from its
 * filters, and what fgtm returns for the merged parents.
 */
package com.zalralix.gator.flextemplates;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.assetapi.def.AttributeDefProperties;
import com.fatwire.assetapi.def.AttributeTypeEnum;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.common.SimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.gator.common.BaseFlexDefManager;
import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterInfo;
import com.zalralix.gator.interfaces.IFilterableAssetInstance;
import com.zalralix.gator.interfaces.IFlexGroupTemplateManager;
import com.zalralix.gator.interfaces.IFlexTemplateManager;
import com.zalralix.gator.interfaces.IFlexTemplateTypeManager;
import com.zalralix.gator.util.Properties;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The flex template asset manager. Flex templates utilize flex filters and are
 * very flexible.
 */
public class FlexTemplateManager extends BaseFlexDefManager implements IFlexTemplateManager
{

	/**
	 * Set only in setupReferences, from the located manager for groupType; getCompleteAttributes
	 * delegates parent attributes to it.
	 */
	protected IFlexGroupTemplateManager fgtm = null; /* The pointer to the parent manager */

	/**
	 * SQL fragments are joined with no extra spacing, so their own spaces matter:
	 * "status"+_LTGT_+"'VO'" gives "status<> 'VO'".
	 */
	private static final String SELECT_ = "SELECT ";
	private static final String _WHERE_ = " WHERE ";
	private static final String _LTGT_ = "<> ";
	private static final String DOT = ".";
	private static final String COMMA = ",";
	private static final String EQUALS = "=";
	private static final String _AND_ = " AND ";
	
	/** Overriden to get this type's flex template type asset. */
	public void setupReferences(ICS ics,IAssetTypeManager atm, String type) throws AssetException
	{
		// The flex template type record for this type supplies groupType, attributeType and
		// filterType; an empty result means the type is unknown and setup stops.
		IFlexTemplateTypeManager tatm = (IFlexTemplateTypeManager)FlexTypeManagerFactory.
			getFlexTemplateTypeManager(ics);
        IList data = tatm.getAll(type);
        if (!data.hasData())
		{
			// Errno -13050 is set before each AssetException in this class, so callers that check
			// errno see the failure too.
			ics.SetErrno(-13050);
			throw new AssetException("Flex template "+type+" not found");
		}
		try {
			groupType     = data.getValue("templatetype");
			attributeType = data.getValue("attributetype");
			filterType    = data.getValue("filtertype");
			// An empty filtertype becomes null, so later checks treat "no filter type" the same
			// whether the column was empty or absent.
			if (filterType != null && filterType.length() == 0) filterType = null;
		} catch (NoSuchFieldException nsf) {
			ics.SetErrno(-13050);
			throw new AssetException(nsf.getMessage());
		}
		// Needs groupType from the step above, so this lookup cannot move before the field reads.
		fgtm = (IFlexGroupTemplateManager)atm.locateAssetManager(groupType);
		
		// The base setup runs only after this type's own references are filled in.
		super.setupReferences(ics,atm,type);
	}
		
    public void install(final Vector schema, final String uploadDir,final String aclList,final boolean bTrack) throws AssetException
    {
    	    // The renderid column is appended to the caller's schema before the base install, so
    	    // the table is created with it as a BIGINT.
    	    Vector cc_Null=new Vector(2);
           cc_Null.addElement(new ColumnConstraint(csHandle, 1));
           schema.addElement(new ColumnDefinition(csHandle, Schema.FlexTmplRenderid,
                Types.BIGINT, null, null, cc_Null));   
        super.install(schema,uploadDir,aclList,bTrack);
	}
	
    /**
     * Creates a new flex template instance.
     * @return ComplexAsset
     */
    public ComplexAsset create() 
    {
        // Same as create(id) with no id.
        return create(null);    
    }
    
    public ComplexAsset create(Long id) 
    {
        // The instance takes this manager's table name as its type name; its constructor starts
        // renderid as "".
        FlexTemplateInstance pti = new FlexTemplateInstance
            (csHandle,assetPrimaryTableName,id);
        return pti;
    }
    
	protected void processInstance(final BulkTransactionalAssetInstance instance,final boolean afterPublishWrite) throws AssetException
	{
		// Base processing runs first; afterwards the render Template reference is checked on its
		// own.
		super.processInstance(instance,afterPublishWrite);
		FlexTemplateInstance prodInst = (FlexTemplateInstance)instance;
		//check that dependent assets exist
		if( !ComplexAsset.isLegalAsset(csHandle, "Template", prodInst.getRenderTemplate()) )
		{
			// Only a non-empty value is logged, so a blank renderid is set to null without a
			// warning.
			if (Utilities.goodString(prodInst.getRenderTemplate()) ) {
				log.warn("Template:" + prodInst.getRenderTemplate() + " does not exist - " +
					"setting "+Schema.FlexTmplRenderid+" to null for " + prodInst.getAssetType(csHandle).getStorageName() + 
					":" + prodInst.getAssetID());
			}
			// Any value that is not a legal Template, including "" or null, ends up stored as
			// null.
			prodInst.setRenderTemplate(null);
		}
	} // processInstance


	/**
	 * Get the RenderTemplate from a Flex Template record in the
	 * database.
	 * @param assetID id of Flex Template record to retrieve.
	 * @return String the Render Template id
	 * @throws AssetException if things go horribly wrong
	 **/
	public String getRenderTemplate(String assetID)
		throws AssetException
	{
		// toNumericId makes sure only a number is placed in the SQL: " 42 " gives "SELECT renderid
		// FROM <table> WHERE id=42", and "4x" throws before any query runs.
		StringBuffer sb = new StringBuffer();
		sb.append(SELECT_).append(Schema.FlexTmplRenderid).append(
			" FROM ").append(assetPrimaryTableName).append(_WHERE_).append(
				"id").append(EQUALS).append(toNumericId(assetID));
		IList result=QuerySQL(sb.toString());

		// A missing row returns null instead of throwing, so callers cannot tell it apart from an
		// unset renderid.
		if (!result.hasData())
		{
			return null;
		}

		try
		{
			// Reads renderid from the first result row; a missing column becomes AssetException.
			result.moveToRow(0,0);
			return(result.getValue(Schema.FlexTmplRenderid));
		}
		catch (NoSuchFieldException nsf)
		{
			csHandle.SetErrno(-13050);
			throw new AssetException("Missing field");
		}
	} // getRenderTemplate

	////////////////////////////////////////////////////////
	//
	// Attribute and Parent overrides
	//
	//////////////////////////////////////////////////////// 

	/**
	 * Get the complete list of attributes for a set of parents.
	 * @param ts parents.
	 */
	public IQueryList getCompleteAttributes(final IQueryList ts) throws AssetException
	{
		// Starts from the direct parents and attributes of the assets in ts; filter results are
		// added below only when a filter type is configured.
		IQueryList parents = templateParents.getParents(ts); 
		IQueryList currentAttributes = templateAttributes.
			getAll(ts, attributeType);
		if (filterType != null)
		{
			// Only the current row's assetid is used to find filters, so one template's derived
			// info is merged per call.
			IList mylist = ts.getResults();
			try {
				int j = 0;
				String defID = mylist.getValue("assetid");
				IFilterInfo info = getDerivedInfo(defID);
				Enumeration enoom  = info.getFilters();
				while (enoom.hasMoreElements())
				{
					String filterID=(String)enoom.nextElement();
					IQueryList attrs = info.getAttributes(filterID);
					IQueryList groups = info.getGroups(filterID);
					// Empty filter results are skipped, so merge is called only with rows.
					if (attrs.getResults().hasData())
						currentAttributes = currentAttributes.merge(attrs);
					if (groups.getResults().hasData())
						parents=parents.merge(groups);
				}
			} catch (NoSuchFieldException oe) {
				oe.printStackTrace();
				csHandle.SetErrno(-13050);
				throw new AssetException(oe.getMessage());
			}
		}
		// Parents now include filter-derived groups, so fgtm also returns the attributes inherited
		// through them; this template's own attributes are merged before the parents' attributes.
		IQueryList parentAttributes = fgtm.getCompleteAttributes(parents);
		parentAttributes=currentAttributes.merge(parentAttributes);
		return parentAttributes;
	}
	
	//////////////////////////////////////////////////////
	//
	// Dependency Handling
	//
	//////////////////////////////////////////////////////
	/**
	 * Get the Templates associated with this asset.
	 *
	 * @param assetDeps the list of dependent asset to add to.
	 * @param ca ComplexAsset instance to add dependencies for
	 * @exception AssetException if things go wrong
	 */
	public void getAssetDependencies(final AssetList assetDeps,final ComplexAsset ca)
		throws AssetException
	{
		FlexTemplateInstance pgi = (FlexTemplateInstance)ca;
		// The render Template is added as a dependency only when renderid is non-null and
		// non-empty; the base class then adds the rest.
		String renderTemplateID = pgi.getRenderTemplate();
		if ((renderTemplateID != null) && (renderTemplateID.length() != 0))
			ComplexAsset.addToDepList(csHandle,assetDeps,
				"Template",
				renderTemplateID,"E");
		
		super.getAssetDependencies(assetDeps,ca);

	} // getAssetDepenencies


	/**
	 * Remove all references to the asset with the id passed.
	 *
	 * @param assetType asset type of asset being deleted.
	 * @param assetID id of asset being deleted.
	 */
	public void removeAssetDependency(final String assetType,final String assetID)
		throws AssetException
	{
		// Only deleting a Template affects renderid; the SELECT picks rows whose renderid equals
		// the deleted id, and ClearRows clears that column in them.
		if (assetType.compareTo("Template") == 0)
		{
			StringBuffer sb = new StringBuffer();
			sb.append(SELECT_).append("id").append(" FROM ").append(assetPrimaryTableName).
				append(_WHERE_).append(Schema.FlexTmplRenderid).append(
					EQUALS).append(toNumericId(assetID));
			ClearRows(sb.toString(),Schema.FlexTmplRenderid);
		}
		
		super.removeAssetDependency(assetType,assetID);
	} // removeAssetDependency


	/**
	 * These lookups delegate to the template attribute and parent helpers, passing this type's
	 * attributeType or groupType where the helper needs it.
	 */
	public IList getAttributes(final String templateAssetID) throws AssetException {
		return templateAttributes.getAllAttributes(templateAssetID);
	}

	public IList getLegalChildren(final String parentAssetID) throws AssetException {
		return templateParents.getLegalChildren(parentAssetID);
	}

	public IList getAttributeInfo(final String templateAssetID) throws AssetException {
		return templateAttributes.getAttributeInfo(templateAssetID, attributeType);
	}

	public Map<String, IList> getAttributeSubtypeInfo(final String templateAssetID) throws AssetException {
		return templateAttributes.getAttributeSubtypeInfo(templateAssetID, attributeType);
	}

	public IList getGroupInfo(final String templateAssetID) throws AssetException {
		return templateParents.getGroupInfo(templateAssetID, groupType);
	}
	/**
	 * With no site, lists subtypes of all rows not in status VO. With a site such as "7", it joins
	 * AssetPublication and keeps rows with pubid 7 or pubid 0. The cache key names both tables in
	 * that case.
	 */
	public IQueryList getAllTypes(final String site) throws AssetException {
		ICacheKeys ck = QueryListFactory.makeCacheKey();
		ck.addKey(assetPrimaryTableName);
		if (site == null) {
			SimpleQuery sq = new SimpleQuery(false, assetPrimaryTableName, 
				"status"+_LTGT_+Properties.quoteSQLString(csHandle, "VO"));
			sq.addColumn("subtype", "name");
			return QueryListFactory.makeQuery(csHandle, sq, "ORDER BY subtype",ck, assetPrimaryTableName);
		} else {
			ck.addKey("AssetPublication");
			SimpleQuery sq = new SimpleQuery(false, assetPrimaryTableName+COMMA+"AssetPublication",
				"AssetPublication"+DOT+"assetid"+EQUALS+assetPrimaryTableName+DOT+"id"+
				_AND_+"("+"AssetPublication"+DOT+"pubid"+EQUALS+toNumericId(site)+
				" OR " + "AssetPublication"+DOT+"pubid"+EQUALS+"0"+")"+_AND_+
				assetPrimaryTableName+DOT+"status"+_LTGT_+Properties.quoteSQLString(csHandle, "VO"));
			sq.addColumn("subtype", assetPrimaryTableName+DOT+"name");
			return QueryListFactory.makeQuery(csHandle, sq, "ORDER BY subtype",ck, assetPrimaryTableName);
		}
	}

	/**
	 * Trims before parsing. Null reaches parseLong, which throws NumberFormatException, so null
	 * and text like "12x" both become AssetException("Invalid id: ...").
	 */
	private static long toNumericId(final String value) throws AssetException
	{
		try {
			return Long.parseLong(value != null ? value.trim() : null);
		} catch (NumberFormatException nfe) {
			throw new AssetException("Invalid id: " + value);
		}
	}

	public void filterAsset(final String templateAssetID,
		final IFilterableAssetInstance assetInstance) throws AssetException
	{
		// Without a filter manager, or when the template has no filters, the instance is left
		// unchanged.
		if (filterManager == null)  return;

		IList filters = templateFilters.loadAll(templateAssetID);
		if (!filters.hasData()) return;
		// i is pre-incremented, so the first row read is 1; the loop ends when moveToRow reports
		// no further row.
		int i =0;
		try {
			// rows are numbered from 1
			while (filters.moveToRow(3, ++i))
			{
				String filterid = filters.getValue("assetid");
				filterManager.filterAsset(filterid,assetInstance);
			}
		} catch (NoSuchFieldException nsfe) {
			csHandle.SetErrno(-13050);
			throw new AssetException(nsfe.getMessage());
		}
	}

	/**
	 * Filter-derived attributes and groups are computed by the filter helper from this type's
	 * table, attribute type, group type and filter manager.
	 */
	public IFilterInfo getDerivedInfo(String templateAssetID)
		throws AssetException
	{
		return templateFilters.
			getDerivedInfo(templateAssetID, assetPrimaryTableName, attributeType,
				groupType, filterManager);
	}

	/**
	 * Delegates to the filter helper with this manager's filter manager.
	 */
	public void findFilterDependencies(final String assetTypeName, final String groupTypeName,
		final String templateAssetID, final IFilterDependencies deps) throws AssetException
	{
		templateFilters.findFilterDependencies(templateAssetID,
			assetTypeName, groupTypeName, deps, filterManager);
	}

	/**
	 * Creates the type descriptor for this flex template type and reads it.
	 *
	 * @return FlexTemplateTypeDescriptor for this flex template type.
	 */
	public IAssetTypeDescriptor createAssetTypeDescriptor()
		throws AssetException
	{
		// The descriptor is read at once, so it is returned already filled with this type's
		// dependent types.
		IAssetTypeDescriptor rval = new FlexTemplateTypeDescriptor(assetPrimaryTableName);
		rval.read(csHandle); // can throw AssetException
		return rval;
	} // createAssetTypeDescriptor

	/**
	 * Remove an asset type definition, including its flex template
	 * type record.
	 */
	public void deleteAssetType() throws AssetException
	{
		// The base definition is removed first; the flex template type record goes after it.
		super.deleteAssetType();
		IFlexTemplateTypeManager tatm = (IFlexTemplateTypeManager) 
			FlexTypeManagerFactory.getFlexTemplateTypeManager(csHandle);
		tatm.remove(assetPrimaryTableName);
	}

	public boolean refersTo(String assetType)
	{
		// True only for this type's group, attribute or configured filter type.
		if (assetType.equals(groupType)) return true;
		if (assetType.equals(attributeType)) return true;
		if (filterType != null && filterType.length() > 0 
			&& assetType.equals(filterType)) return true;
		return false;
	}

	public String[] getAssetTypesOnWhichIDepend() throws AssetException
	{
		String[] initialValue = super.getAssetTypesOnWhichIDepend();
		// The Hashtable removes duplicates: if the base returns {A, G} and groupType is G, G
		// appears once. The result follows Hashtable key order, not insertion order.
		Hashtable ht = new Hashtable();
		int i=0;
		for (i=0; i<initialValue.length;++i) ht.put(initialValue[i],initialValue[i]);
		ht.put(groupType,groupType);
		ht.put(attributeType,attributeType);
		if (filterType != null && filterType.length() > 0)  ht.put(filterType,filterType);
		String[] rval = new String[ht.size()];
		i=0;
		Enumeration enoom = ht.keys();
		while (enoom.hasMoreElements()) rval[i++] = (String)enoom.nextElement();
		return rval;
	}
	
	protected List<AttributeDef> getAttributesDefinitions(String subType) {
		List<AttributeDef> list = new ArrayList<AttributeDef>();
		// Exposes renderid as an editable metadata attribute of type ASSET, whose asset reference
		// maps "Template" to this table name. It is then merged with the base class's attribute
		// definitions.
		AttributeDef def = new AttributeDefImpl(Schema.FlexTmplRenderid, Schema.FlexTmplRenderid, AttributeTypeEnum.ASSET, false);
		Map assetRefMap = new HashMap();
		assetRefMap.put("Template", assetPrimaryTableName);
		AttributeDefProperties props = new AttributeDefProperties();
		props.setAssetRef(assetRefMap);
		props.setEditable(true);
		def.setIsMetadataAttribute(true);
		def.setProperties(props);
		list.add(def);
		return Asset.mergeAttributeList(list, super.getAttributesDefinitions(subType));
	}
} // class
