/*
 * Manages a definition asset type whose instances carry three association lists: attributes,
 * parent groups and filters, each stored through its own helper object (TemplateAttributes,
 * TemplateParents, TemplateFilters) created in setupReferences. Subclasses supply the type names
 * in groupType, attributeType and filterType, which inspect, the attribute definitions, dependency
 * listing, locking and reference lookups use to route a referenced asset to the matching helper.
 * Loading fills a BaseFlexDefInstance from the helpers in readLocalData, while writing deletes a
 * definition's rows and recreates them from the instance. Saving also invalidates the shared
 * type-definition cache and raises a definition change event, and processInstance drops the
 * id-to-name map that loadName caches on the ICS handle.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.ISyncHash;
import COM.FutureTense.Interfaces.Utilities;

import com.fatwire.assetapi.def.AssetTypeDefManager;
import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.assetapi.def.AttributeDefProperties;
import com.fatwire.assetapi.def.AttributeTypeEnum;
import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.fatwire.cs.core.event.EventException;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.common.BulkTransactionalAssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.event.AssetEvent;
import com.zalralix.basic.event.AssetEventGenerator;
import com.zalralix.basic.event.AssetEventGeneratorFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.gator.interfaces.IFlexFilterManager;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.LockTable;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.LogFactory;

/**
 * Generic Gator section definition manager which implements a simple group/attribute/filter tree.
 */
public class BaseFlexDefManager extends BulkTransactionalAssetManager
{
	/**
	 * Asset type names of the referenced groups, attributes and filters; they stay null here, so a
	 * subclass must assign them before setupReferences, install or any lookup that compares
	 * against them runs.
	 */
	protected String				groupType			= null;
	protected String				attributeType		= null;
	protected String				filterType			= null;
	/**
	 * Helpers over the three association tables, keyed by the owning definition's asset id; they
	 * exist only after setupReferences, so every other method depends on that call having happened
	 * first.
	 */
	protected TemplateAttributes	templateAttributes	= null;
	protected TemplateParents		templateParents		= null;
	protected TemplateFilters		templateFilters		= null;
	/**
	 * Manager of the filter asset type; it stays null when filterType is null, which is why the
	 * filter branches elsewhere test filterType before comparing.
	 */
	protected IFlexFilterManager	filterManager		= null;

	//---------  these are all common strings -------------------------//
	protected static final String	_AND_LP				= " AND (";
	/**
	 * Fragments used by getAllTypes to build its WHERE clause, e.g. x0.id=x1.assetid AND
	 * (x1.pubid=5 OR pubid=0) AND x0.status<>'VO'.
	 */
	protected static final String	_OR_				= " OR ";
	protected static final String	EQUALSZERORP_AND_	= "=0) AND ";

	// prefix of the cached id-to-name map stored in csHandle
	private static final String		MAPNAME				= "_DEFNAMEMAP_";

	/**
	 * API used to setup all references for this manager
	 */
	@Override
	public void setupReferences(ICS cs, IAssetTypeManager assetTypeManager, String assetInstanceName)
			throws AssetException
	{

		// The superclass must run first because it sets csHandle and the primary table name that
		// the helpers and later queries rely on.
		super.setupReferences(cs, assetTypeManager, assetInstanceName);

		// A definition type without a filter type simply has no filter manager.
		if (filterType != null)
		{
			filterManager = (IFlexFilterManager) assetTypeManager.locateAssetManager(filterType);
		}

		// All three helpers are built from the same ICS handle and instance name, so they work on
		// tables tied to this asset type.
		templateAttributes = new TemplateAttributes(cs, assetInstanceName);
		templateParents = new TemplateParents(cs, assetInstanceName);
		templateFilters = new TemplateFilters(cs, assetInstanceName);

	}

	public String getGroupType()
	{
		return groupType;
	}

	public String getAttributeType()
	{
		return attributeType;
	}

	public String getFilterType()
	{
		return filterType;
	}

	/* ----------------------------- install() ------------------------- */
	@Override
	public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException
	{
		// Add in the "name" column
		Vector cc_Unique_NotNull = new Vector(2);
		cc_Unique_NotNull
				.addElement(new ColumnConstraint(csHandle, 3));
		// The name column is added to the caller's schema before super.install creates the primary
		// table, so it becomes part of that table; it is a 64 character VARCHAR.
		schema.addElement(new ColumnDefinition(csHandle, "name", Types.VARCHAR, new Integer(64), null,
				cc_Unique_NotNull));

		// Call superclass implementation
		super.install(schema, uploadDir, aclList, bTrack);

		// We need to track local tables too.
		templateAttributes.install(aclList);
		// The helper tables are created after the primary table and share its access list.
		templateParents.install(aclList);
		templateFilters.install(aclList);
	}

	/* ----------------------------- deinstall() ------------------------- */
	@Override
	public void deinstall() throws AssetException
	{
		// Helper tables are dropped in the reverse order of install, and before the primary table,
		// so no association rows outlive their owner table.
		templateFilters.deinstall();
		templateParents.deinstall();
		templateAttributes.deinstall();

		super.deinstall();
	}

	// Describes the Attributes, Groups and Filters fields of a definition.
	@Override
	public FTValList inspect(String subType, FTValList inputFields, String pubid) throws AssetException
	{
		// When the caller passes a list, its field descriptions are added to that same object
		// rather than to a copy.
		FTValList rval;

		if (inputFields == null)
			rval = new FTValList();
		else // Modify incoming List
			rval = inputFields;

		// Each attribute row references an asset of attributeType, with a required flag defaulting
		// to not required and an integer ordinal.
		rval.setValString(
				"Attributes",
				"editable optional list 0 [assetid=required assetreference types["
						+ attributeType
						+ "],required=required string enum[\"true\"=\"required\",\"false\"=\"not required\" default],ordinal=required int unconstrained]");

		// Parent groups reference assets of this definition type itself, which is what builds the
		// group tree; required defaults to required.
		rval.setValString(
				"Groups",
				"editable optional list 0 [assetid=required assetreference types["
						+ assetPrimaryTableName
						+ "],required=required string enum[\"true\"=\"required\" default,\"false\"=\"not required\"],multiple=required string enum[\"true\"=\"multiple values\",\"false\"=\"single value\"],ordinal=required int unconstrained]");

		// Filters are described as an array of structs pairing a filter asset with its ordinal.
		rval.setValString(
				"Filters",
				"editable optional array 0 struct [filter=required assetreference types["
						+ filterType + "],ordinal=required int unconstrained]");

		// The superclass adds its own field descriptions to the same list after these three.
		rval = super.inspect(subType, rval, pubid);

		return rval;
	}

	/**
	 * Removes locally-managed associations for a definition
	 */
	protected void removeLocalData(BulkTransactionalAssetInstance instance) throws AssetException
	{
		// All three clears are attempted even when an earlier one fails; only the last failure's
		// errno and exception survive to be rethrown.
		String assetID = instance.getAssetID(); // Get our assetID

		AssetException ae = null;
		int errno = 0;

		try
		{
			templateAttributes.clearAllAttributes(assetID);
		}
		catch (AssetException e)
		{
			errno = csHandle.GetErrno();
			ae = e;
		}

		try
		{
			templateParents.clearAllParents(assetID);
		}
		catch (AssetException e)
		{
			errno = csHandle.GetErrno();
			ae = e;
		}

		try
		{
			templateFilters.clearAllFilters(assetID);
		}
		catch (AssetException e)
		{
			errno = csHandle.GetErrno();
			ae = e;
		}

		// The errno is set again just before throwing because a later successful clear may have
		// changed the handle's errno.
		if (ae != null)
		{
			csHandle.SetErrno(errno);
			throw ae;
		}
	}

	//-------------------------------------------------------------------------
	// Reads our subasset managed data into our definition instance
	//-------------------------------------------------------------------------
	protected void readLocalData(BulkTransactionalAssetInstance ai, boolean isLocal, int deptype,
			int lazy) throws AssetException
	{
		// Fills the instance from the three helper tables in turn: attributes, then parents, then
		// filters.
		String assetID = ai.getAssetID(); // Get our assetID

		BaseFlexDefInstance prodInst = (BaseFlexDefInstance) ai;

		//  Get the attributes of this template
		IList attributeList = templateAttributes.getAllAttributes(assetID);

		try
		{
			// Rows are visited from 1 upward until moveToRow fails, so an empty list adds nothing;
			// a flag is true only when it is exactly "T", and a non-numeric ordinal raises "Bad
			// number".
			for (int l = 0; attributeList.moveToRow(3, l + 1); l++)
			{
				// get the information about this attribute
				String attributeID = attributeList.getValue("assetid");
				String requiredFlag = attributeList.getValue("required");
				String ordinal = attributeList.getValue("ordinal");

				// add this attribute to the list for this instance
				prodInst.addAttribute(attributeID, ToBoolean(requiredFlag), Integer.parseInt(ordinal));
			}
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
			// Helper-table failures are turned into AssetException with errno -13050, the same
			// errno used by the other field and number errors in this class.
			csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields: " + e.getMessage());
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			csHandle.SetErrno(-13050);
			throw new AssetException("Bad number: " + e.getMessage());
		}

		IList parentList = templateParents.getAllParents(assetID);
		try
		{
			for (int l = 0; parentList.moveToRow(3, l + 1); l++)
			{
				String parentID = parentList.getValue("assetid");
				String requiredFlag = parentList.getValue("required");
				String multipleFlag = parentList.getValue("multiple");
				String ordinal = parentList.getValue("ordinal");

				// A parent row with an empty ordinal takes its 1-based row position, so the third
				// row without an ordinal gets 3; a non-empty but non-numeric ordinal still throws
				// NumberFormatException from this loop.
				ordinal = Utilities.goodString(ordinal) ? ordinal : String.valueOf(l + 1);
				prodInst.addParentGroupTemplate(parentID, ToBoolean(requiredFlag),
						ToBoolean(multipleFlag), Integer.parseInt(ordinal));
			}
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
			csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields returned from getAttributes: " + e.getMessage());
		}

		// Filter ordinals have no fallback, so an empty ordinal fails as a bad number.
		IList filterList = templateFilters.loadAll(assetID);
		try
		{
			for (int l = 0; filterList.moveToRow(3, l + 1); l++)
			{
				String filterID = filterList.getValue("assetid");
				int ordinal = Integer.parseInt(filterList.getValue("ordinal"));
				prodInst.addFilter(filterID, ordinal);
			}

		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			csHandle.SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
			csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields returned from getAttributes: " + e.getMessage());
		}

	}

	/**
	 * API to get Asset dependencies
	 */
	@Override
	public void getAssetDependencies(AssetList assetDeps, ComplexAsset ca) throws AssetException
	{
		// The dependencies are read from the in-memory instance, not from the helper tables, so
		// unsaved edits are included.
		BaseFlexDefInstance pgi = (BaseFlexDefInstance) ca;
		pgi.getAssetID();
		IList attrs = pgi.getAttributeList();
		IList parents = pgi.getParentGroupTemplates();
		IList filters = pgi.getFilters();

		try
		{
			String attrAsset;
			// Each referenced attribute, parent group and filter is added to the dependency list
			// under its own type with the same dependency code.
			for (int i = 0; attrs.moveToRow(3, i + 1); i++)
			{
				attrAsset = attrs.getValue("assetid");
				ComplexAsset.addToDepList(csHandle, assetDeps, attributeType, attrAsset,
						"E");
			}

			String templAsset;
			for (int i = 0; parents.moveToRow(3, i + 1); i++)
			{
				templAsset = parents.getValue("assetid");
				ComplexAsset.addToDepList(csHandle, assetDeps, groupType, templAsset,
						"E");
			}

			String filterAsset;
			for (int i = 0; filters.moveToRow(3, i + 1); i++)
			{
				filterAsset = filters.getValue("assetid");
				ComplexAsset.addToDepList(csHandle, assetDeps, filterType, filterAsset,
						"E");
			}
		}
		catch (NoSuchFieldException e)
		{
			csHandle.SetErrno(-13050);
			throw new AssetException("Missing fields");
		}

		// The superclass adds its own dependencies after the three association lists.
		super.getAssetDependencies(assetDeps, ca);
	}

	/**
	 * API to list assets referring to an asset
	 */
	@Override
	public void listAssetReferers(String assetType, String assetID, FTValList referringAssets)
			throws AssetException
	{
		// Look for definitions that refer to the specified assetID
		// as an attribute, a filter or a parent group
		if (assetType.compareTo(attributeType) == 0)
		{
			// Only the first matching branch runs, so a referenced asset is searched in one helper
			// table; the superclass is asked in every case.
			templateAttributes.addAttributeRefs(referringAssets, assetID);
		}
		else if (filterType != null && assetType.equals(filterType))
		{
			templateFilters.addFilterRefs(referringAssets, assetID);
		}
		else if (assetType.compareTo(groupType) == 0)
		{
			templateParents.addParentRefs(referringAssets, assetID);
		}

		super.listAssetReferers(assetType, assetID, referringAssets);
	}

	/**
	 * API to list assets referring to a set of assets, looked up in batches of 100 ids
	 */
	@Override
	public void getAssetsReferringToAssets(Hashtable assets, FTValList referringAssets) throws AssetException
	{
		// Ids are grouped by type into comma-separated lists of up to 100 ids; e.g. 250 attribute
		// ids are looked up as 100, 100 and then the remaining 50 after the loop.
		int countAttr = 0, countFilter = 0, countParent = 0;
		StringBuffer sbAttr = new StringBuffer();
		StringBuffer sbFilter = new StringBuffer();
		StringBuffer sbParent = new StringBuffer();
		String assetID;
		String assetType;

		for (Enumeration enoom = assets.keys(); enoom.hasMoreElements();)
		{
			assetID = (String) enoom.nextElement();
			assetType = (String) assets.get(assetID);

			if (assetType.equals(attributeType))
			{
				// if this type is an attribute type then lookup the definitions
				// that refer to this attribute
				if (countAttr == 100)
				{
					// if we have a full set of attributes then lookup their
					// referrers and clear the attribute list
					addAttrReferrers(referringAssets, sbAttr.toString());
					// The full batch was flushed just before this reset, so the id being handled
					// starts the next batch.
					countAttr = 0;
					sbAttr = new StringBuffer();
				}
				// A comma is written only between ids, so a batch never starts or ends with one.
				if (countAttr > 0)
					sbAttr.append(",");
				sbAttr.append(assetID);
				countAttr++;
			}
			else if (filterType != null && assetType.equals(filterType))
			{
				// if this type is a filter type then lookup the definitions
				// that refer to this filter
				if (countFilter == 100)
				{
					// if we have a full set of filters then lookup their
					// referrers and clear the filter list
					addFilterReferrers(referringAssets, sbFilter.toString());
					countFilter = 0;
					sbFilter = new StringBuffer();
				}
				if (countFilter > 0)
					sbFilter.append(",");
				sbFilter.append(assetID);
				countFilter++;
			}
			else if (assetType.equals(groupType))
			{
				// if this type is a group type then lookup the definitions
				// that refer to this group
				if (countParent == 100)
				{
					// if we have a full set of parents then lookup their
					// referrers and clear the parent list
					addParentReferrers(referringAssets, sbParent.toString());
					countParent = 0;
					sbParent = new StringBuffer();
				}
				if (countParent > 0)
					sbParent.append(",");
				sbParent.append(assetID);
				countParent++;
			}

		}

		// Partial batches left at the end of the loop are flushed here; types with no ids at all
		// skip the lookup.
		if (countAttr > 0)
			addAttrReferrers(referringAssets, sbAttr.toString());
		if (countFilter > 0)
			addFilterReferrers(referringAssets, sbFilter.toString());
		if (countParent > 0)
			addParentReferrers(referringAssets, sbParent.toString());

		super.getAssetsReferringToAssets(assets, referringAssets);
	}

	/**
	 * These three hooks receive a comma-separated id list and pass it to the matching helper's
	 * multiple-id lookup; subclasses may override them.
	 */
	protected void addAttrReferrers(FTValList referringAssets, String assetIDList) throws AssetException
	{
		templateAttributes.addAttributeRefsMultiple(referringAssets, assetIDList);
	}

	protected void addFilterReferrers(FTValList referringAssets, String assetIDList) throws AssetException
	{
		templateFilters.addFilterRefsMultiple(referringAssets, assetIDList);
	}

	protected void addParentReferrers(FTValList referringAssets, String assetIDList) throws AssetException
	{
		templateParents.addParentRefsMultiple(referringAssets, assetIDList);
	}

	/**
	 * API to remove references to an asset
	 */
	@Override
	public void removeAssetDependency(String assetType, String assetID) throws AssetException
	{
		// Deletes the association rows pointing at the removed asset from the one helper table
		// matching its type, then lets the superclass remove its own references.
		if (assetType.compareTo(attributeType) == 0)
			templateAttributes.deleteAttributeRefs(assetID);
		else if (filterType != null && assetType.equals(filterType))
			templateFilters.deleteFilterRefs(assetID);
		else if (assetType.compareTo(groupType) == 0)
			templateParents.deleteParentRefs(assetID);

		super.removeAssetDependency(assetType, assetID);
	}

	/**
	 * API to build search
	 */
	@Override
	public boolean buildSearch(String optionalSubtype, SearchObject so, String assetPrimaryAlias,
			String prefix, FTValList attributes, boolean excludeFlag) throws AssetException
	{
		// Returns false when the superclass refuses, or when ComplexAsset.isAttrEnabled reports
		// any of the three association fields for this search; only otherwise is the search
		// allowed.
		if (super.buildSearch(optionalSubtype, so, assetPrimaryAlias, prefix, attributes, excludeFlag) == false)
			return false;

		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "Attributes"))
			return false;

		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "Groups"))
			return false;

		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "Filters"))
			return false;

		return true;
	}

	/**
	 * API to find definitions with an attribute
	 */
	public IList findDefinitionsWithAttr(String site, String attributeID) throws AssetException
	{
		// Delegates the site-scoped lookup to the attributes helper.
		return templateAttributes.findDefinitionsWithAttr(site, attributeID);
	}

	/**
	*
	* @return a list of the non-void definitions of a publication
	* @throws AssetException
	*/
	public IQueryList getAllTypes(String pubid, IList parentDefinitions, boolean partial)
			throws AssetException
	{
		// The cache key names both the primary table and AssetPublication, so a cached result is
		// tied to changes in either table.
		ICacheKeys ck = QueryListFactory.makeCacheKey();
		ck.addKey(assetPrimaryTableName);

		// The result also depends on the publication table.
		ck.addKey("AssetPublication");

		String[] columnNames = new String[1];
		String[] columnDefs = new String[1];

		columnNames[0] = "subtype";
		columnDefs[0] = "x0.name";

		// The pubid is parsed to a long before being placed in the SQL text, so a non-numeric
		// pubid fails here with errno -13050 instead of reaching the query.
		long pubidValue;
		try
		{
			pubidValue = Long.parseLong(pubid);
		}
		catch (NumberFormatException e)
		{
			csHandle.SetErrno(-13050);
			throw new AssetException("Bad number: " + e.getMessage());
		}

		// Selects definition names as "subtype" from definitions shared with this publication or
		// with pubid 0, excluding voided ones, ordered by lower-cased name; parentDefinitions and
		// partial are passed on to the parents helper.
		return templateParents.getAllTypes(parentDefinitions, ck, assetPrimaryTableName, assetPrimaryTableName
				+
				" x0," + "AssetPublication" + " x1", columnNames, columnDefs, "x0.id=x1.assetid" +
				_AND_LP + "x1.pubid=" + pubidValue + _OR_ + "pubid" + EQUALSZERORP_AND_ + "x0." + "status" +
				"<>" + quoteSQLString("VO"), "x0.id", "ORDER BY lower(x0.name) ASC", partial);
	}

	/**
	 * API used to get Asset type properties
	 */
	public IAssetTypeProperties getAssetTypeProperties() throws AssetException
	{
		// A new properties object is built on each call; definition names must be unique and the
		// type has no subtypes, preview or template rendering.
		IAssetTypeProperties props = new AssetTypeProperties();

		props.setCanAddSubtypes(false);
		props.setIsFlexAsset(false);
		props.setRenderUsingTemplate(false);
		props.setCanPreview(false);
		props.setNameMustBeUnique(true);

		return props;
	}

	/**
	 * Finds 'typeName' by parsing out the id from the asset with the same name in primary table.
	 */
	public String loadType(String typeName) throws AssetException
	{
		// The name is bound as a statement parameter instead of being concatenated into the SQL.
		PreparedStmt stmt = new PreparedStmt("SELECT id FROM " + assetPrimaryTableName + " WHERE "
				+ "name" + "=?", Collections.singletonList(assetPrimaryTableName));
		StatementParam data = stmt.newParam();
		stmt.setElement(0, assetPrimaryTableName, "name");
		data.setString(0, typeName);
		IList result = QuerySQL(stmt, data);
		// An unknown name is logged as an invalid subtype and reported by returning null rather
		// than throwing.
		if (!result.hasData())
		{
			LogFactory.getLog("com.fatwire.logging.cs.xcelerate.asset").error("Invalid Flex subtype specified: " + typeName);
			return null;
		}
		try
		{
			// Reads the id column of the result's current row.
			return result.getValue("id");
		}
		catch (NoSuchFieldException e)
		{
			csHandle.SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Finds 'name' by parsing out the name from the asset with the same id in primary table. Stores all mappings in csHandle
	 * for later use.
	 */
	public String loadName(String id) throws AssetException
	{
		String result = null;
		// The cache key combines the fixed prefix with the primary table name, so each definition
		// type keeps its own map on the handle.
		String oName = MAPNAME + assetPrimaryTableName;

		Object o = csHandle.GetObj(oName);
		// The map is rebuilt when absent or when some other object sits under the key; a rebuild
		// reads every row of the primary table.
		if (o == null || !(o instanceof Hashtable))
		{
			Hashtable newHash = new Hashtable();

			IList list = this.QuerySQL("SELECT * FROM " + assetPrimaryTableName);

			try
			{
				for (int i = 0; list.moveToRow(3, i + 1); i++)
				{
					String newid = list.getValue("id");
					String name = list.getValue("name");
					newHash.put(newid, name);
				}
				// The map is stored on the handle only after all rows were read, so a failed read
				// leaves no partial map behind.
				o = newHash;
				csHandle.SetObj(oName, newHash);
			}
			catch (NoSuchFieldException e)
			{
				csHandle.SetErrno(-13050);
				throw new AssetException(e.getMessage());
			}
		}

		Hashtable ht = (Hashtable) o;

		// An id missing from the map yields null; a definition added after the map was built is
		// found only once the map is cleared, which processInstance does.
		if (ht.containsKey(id))
			result = (String) ht.get(id);

		return result;
	}

	/**
	 * Each processed instance drops the cached id-to-name map, so the next loadName call rebuilds
	 * it from the table.
	 */
	@Override
	protected void processInstance(BulkTransactionalAssetInstance instance, boolean afterPublishWrite)
			throws AssetException
	{
		clearNameHash();
	}

	/**
	 * Writes the filter, attribute and parent associations of a definition
	 */
	protected void createLocalData(BulkTransactionalAssetInstance newInstance, IAssetDataAccumulator ada)
			throws AssetException
	{
		// Writes filters, attributes and parents in that order; entries whose asset
		// ComplexAsset.isLegalAsset rejects are skipped silently rather than raising an error.
		BaseFlexDefInstance prodInst = (BaseFlexDefInstance) newInstance;

		String assetID = prodInst.getAssetID();
		IList filters = prodInst.getFilters();

		try
		{
			// Filter ordinals come from the list row itself, while attribute and parent flags and
			// ordinals are looked up on the instance by asset id.
			for (int i = 0; filters.moveToRow(3, i + 1); i++)
			{
				String filterID = filters.getValue("assetid");
				int ordinal = Integer.parseInt(filters.getValue("ordinal"));

				if (ComplexAsset.isLegalAsset(csHandle, filterType, filterID))
					templateFilters.addFilter(assetID, filterID, ordinal);
			}
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
			csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields: " + e.getMessage());
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			csHandle.SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}

		// A failure partway through leaves the rows already written for earlier filters or
		// attributes in place.
		IList attrs = prodInst.getAttributeList();

		try
		{
			for (int i = 0; attrs.moveToRow(3, i + 1); i++)
			{
				String attrID = attrs.getValue("assetid");
				boolean requiredFlag = prodInst.getAttributeRequired(attrID);
				int ordinal = prodInst.getAttributeOrdinal(attrID);

				if (ComplexAsset.isLegalAsset(csHandle, attributeType, attrID))
					templateAttributes.addAttribute(assetID, attrID, requiredFlag, ordinal);
			}
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
			csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields");
		}

		// do the same protection for parents
		IList groups = prodInst.getParentGroupTemplates();
		// Parents carry a multiple flag in addition to required and ordinal.
		try
		{
			for (int i = 0; groups.moveToRow(3, i + 1); i++)
			{
				String parentID = groups.getValue("assetid");
				boolean requiredFlag = prodInst.getParentGroupRequired(parentID);
				boolean multipleFlag = prodInst.getParentGroupMultiple(parentID);
				int ordinal = prodInst.getParentGroupOrdinal(parentID);

				if (ComplexAsset.isLegalAsset(csHandle, groupType, parentID))
					templateParents.addParent(assetID, parentID, requiredFlag, multipleFlag, ordinal);
			}
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
			csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields");
		}
	}

	/**
	 * Replaces the old associations of a definition with the new ones
	 */
	protected void writeLocalData(BulkTransactionalAssetInstance newInstance,
			BulkTransactionalAssetInstance oldInstance, boolean afterPublishWrite, IAssetDataAccumulator ada)
			throws AssetException
	{
		// Replacing works by deleting every association of the old instance and then writing all
		// of the new one, so unchanged rows are rewritten too.
		removeLocalData(oldInstance);
		createLocalData(newInstance, ada);
	}

	/* Clears the type cache entries of one definition, or the whole type cache when defName is null */
	private void _clearTypeCache(String defName)
	{
		// The cache is shared under the AssetTypeDefManager class name and created if absent.
		ISyncHash assetTypeDefCache = csHandle.GetSynchronizedHash(AssetTypeDefManager.class.getName(),
				true, -1, 1000, true, true);

		// With a name, every key that contains the name as a substring is removed, e.g. the name
		// "Shoe" also removes keys containing "ShoeSize"; with null the whole cache is emptied.
		if (null != defName)
		{
			Set<String> keys = assetTypeDefCache.keySet();

			// Matching keys are collected first so the key set is not changed while it is being
			// iterated.
			Set<String> removeKeys = new HashSet();

			for (String key : keys)
			{
				if (key.contains(defName))
				{
					removeKeys.add(key);
				}
			}

			for (String key : removeKeys)
			{
				assetTypeDefCache.remove(key);
			}
		}
		else
		{
			assetTypeDefCache.clear();
		}
	}

	private void clearNameHash()
	{
		// The same key as loadName, so exactly this type's map is dropped.
		String oName = MAPNAME + assetPrimaryTableName;

		if (csHandle.GetObj(oName) != null)
			csHandle.SetObj(oName, null);
	}

	@Override
	public void deleteassetsNoLocks(Map assetids) throws AssetException
	{
		// The definitions are deleted first, then the association rows they own are removed from
		// all three helper tables.
		super.deleteassetsNoLocks(assetids);

		templateAttributes.deleteOwners(assetids);
		templateParents.deleteOwners(assetids);
		templateFilters.deleteOwners(assetids);
	}

	/**
	 * Only the exact string "T" maps to true; any other value, including "true", gives false, and
	 * a null flag throws.
	 */
	protected boolean ToBoolean(String flag)
	{
		return flag.compareTo("T") == 0;
	}

	//-------------------------------------------------------------------------
	// This acquires locks on all subassets referenced by this definition
	//-------------------------------------------------------------------------
	protected void getSaveReadLocks(LockTable v, BulkTransactionalAssetInstance instance)
			throws AssetException
	{
		// Read locks are added to v for every filter, attribute and parent group the instance
		// references, so those assets are held while the definition is saved.
		BaseFlexDefInstance prodInst = (BaseFlexDefInstance) instance;

		try
		{
			IList filters = prodInst.getFilters();
			for (int i = 0; filters.moveToRow(3, i + 1); i++)
			{
				String filterID = filters.getValue("assetid");
				addLock(v, filterType, filterID);
			}

			IList attrs = prodInst.getAttributeList();
			for (int i = 0; attrs.moveToRow(3, i + 1); i++)
			{
				String attrID = attrs.getValue("assetid");
				addLock(v, attributeType, attrID);
			}

			// do the same protection for parents
			IList groups = prodInst.getParentGroupTemplates();
			for (int i = 0; groups.moveToRow(3, i + 1); i++)
			{
				String parentID = groups.getValue("assetid");
				addLock(v, groupType, parentID);
			}
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
			csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields: " + e.getMessage());
		}

	}

	/**
	 * The subtype is ignored; every subtype gets the same three field definitions.
	 */
	protected List<AttributeDef> getAttributesDefinitions(String subType)
	{
		return _getAttrDefs();
	}

	@Override
    public final void save(ComplexAsset assetInstance, boolean afterPublishWrite) throws AssetException
    {
	    // The superclass save runs first, so the cache clearing and event below happen only after
	    // it returns without an exception.
	    super.save(assetInstance, afterPublishWrite);

        // Status "VO" marks a voided definition: the whole type cache is cleared and a DELETE
        // event with an empty name list is raised.
        if ( assetInstance instanceof BaseFlexDefInstance )
        {
            String status = assetInstance.get("status");
            String temid = assetInstance.getAssetID();

            AssetEventGenerator aeg = AssetEventGeneratorFactory.getFlexAssetDefGenerator();

            // A voided definition clears the whole type cache and raises a delete event
            if ("VO".equals(status))
            {
                try
                {
                    // An EventException is printed and swallowed, so the save still succeeds; an
                    // asset id that is not a number throws NumberFormatException out of save.
                    _clearTypeCache(null);
                    aeg.generateFlexAssetDefChangesEven(new AssetIdImpl(getAssetTypeName(), Long.parseLong(temid)), AssetEvent.OP_TYPE.DELETE, Collections.EMPTY_LIST);
                }
                catch (EventException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
            	// For other statuses each referenced attribute is loaded to collect names of the
            	// form "Attribute_" plus its name, which are passed with the UPDATE event.
            	List<String> names = new ArrayList<String>();
            	IAssetTypeManager atm = AssetTypeManagerFactory.getATM(csHandle);
            	BaseFlexDefInstance bfdi = (BaseFlexDefInstance) assetInstance;
            	IList attributes = bfdi.getAttributeList();
            	if(null!=attributes && attributes.hasData()){
            		String attributeId = "";
                	String attributetype = getAttributeType();
                	IAssetManager am = atm.locateAssetManager(attributetype);
                	// The counter advances only after a row was read successfully; a missing field
                	// ends the loop by throwing an AssetException.
                	for(int i=0; i<attributes.numRows(); ){
                		attributes.moveTo(i+1);
	            		try
	                    {
		            		attributeId = attributes.getValue("assetid");
		            		ComplexAsset ca = am.load(attributeId);
		            		names.add("Attribute_"+ca.get("name"));
		            		i++;
	                    }
	                    catch (NoSuchFieldException e)
	                    {
	                        throw new AssetException(e);
	                    }
                	}
            	}

                try
                {
                    // Only cache entries whose keys contain this definition's name are removed
                    // before the UPDATE event is raised.
                    _clearTypeCache(assetInstance.get("name"));
                    aeg.generateFlexAssetDefChangesEven(new AssetIdImpl(getAssetTypeName(), Long.parseLong(temid)), AssetEvent.OP_TYPE.UPDATE,names);
                }
                catch (EventException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * Lazily built field definitions shared by all subtypes of this manager instance.
	 */
	private List<AttributeDef> _attrDefs;

	/**
	 * Built once under the instance lock, so the type names in use at the first call stay fixed in
	 * the cached definitions.
	 */
	private synchronized List<AttributeDef> _getAttrDefs()
	{
		if (null == _attrDefs)
		{
			_attrDefs = new ArrayList<AttributeDef>();
			_attrDefs.add(_attributes());
			_attrDefs.add(_groups());
			_attrDefs.add(_filters());
		}
		return _attrDefs;
	}

	private AttributeDef _attributes()
	{
		// Describes the editable Attributes list with zero or more rows, each holding an assetid
		// of attributeType, a required flag and an ordinal.
		AttributeDef def = new AttributeDefImpl("Attributes", "Attributes", AttributeTypeEnum.LIST, false);
		AttributeDefProperties props = new AttributeDefProperties();
		props.setMinRowCount(0);
		props.setEditable(true);
		props.setValueCount(AttributeDefProperties.ValueCount.MULTI);
		AttributeDef assetId = new AttributeDefImpl("assetid", "assetid", AttributeTypeEnum.ASSET, true);
		AttributeDefProperties aProps = new AttributeDefProperties();
		aProps.setAssetRef(Collections.singletonMap(attributeType, ""));
		assetId.setProperties(aProps);
		AttributeDef required = new AttributeDefImpl("required", "required", AttributeTypeEnum.STRING, true);
		Map<String, String> enumData = new HashMap<String, String>();
		enumData.put("true", "required");
		enumData.put("false", "not required");
		// Required defaults to "false" for attributes.
		AttributeDefProperties.EnumData enData = new AttributeDefProperties.EnumData("false", enumData);
		AttributeDefProperties eProps = new AttributeDefProperties();
		eProps.setEnumData(enData);
		required.setProperties(eProps);
		AttributeDef ordinal = new AttributeDefImpl("ordinal", "ordinal", AttributeTypeEnum.INT, true);
		// The row fields are set both as named properties and through the data map keyed by field
		// name.
		props.setAssetid(assetId);
		props.setRequired(required);
		props.setOrdinal(ordinal);
		Map<String, AttributeDef> rMap = new HashMap<String, AttributeDef>();
		rMap.put("ordinal", ordinal);
		rMap.put("assetid", assetId);
		rMap.put("required", required);
		props.setDataMap(rMap);
		def.setProperties(props);
		return def;

	}

	/**
	 * Describes the Groups list; its assetid references the definition type's own primary table,
	 * so groups point to other definitions of this type.
	 */
	private AttributeDef _groups()
	{
		AttributeDef def = new AttributeDefImpl("Groups", "Groups", AttributeTypeEnum.LIST, false);
		AttributeDefProperties props = new AttributeDefProperties();
		props.setMinRowCount(0);
		props.setEditable(true);
		props.setValueCount(AttributeDefProperties.ValueCount.MULTI);
		AttributeDef assetId = new AttributeDefImpl("assetid", "assetid", AttributeTypeEnum.ASSET, true);
		AttributeDefProperties aProps = new AttributeDefProperties();
		aProps.setAssetRef(Collections.singletonMap(assetPrimaryTableName, ""));
		assetId.setProperties(aProps);
		AttributeDef required = new AttributeDefImpl("required", "required", AttributeTypeEnum.STRING, true);
		Map<String, String> enumDatareq = new HashMap<String, String>();
		enumDatareq.put("true", "required");
		enumDatareq.put("false", "not required");
		// Required defaults to "true" for groups.
		AttributeDefProperties.EnumData reqEnData = new AttributeDefProperties.EnumData("true", enumDatareq);
		AttributeDefProperties eProps = new AttributeDefProperties();
		eProps.setEnumData(reqEnData);
		required.setProperties(eProps);

		AttributeDef multiple = new AttributeDefImpl("multiple", "multiple", AttributeTypeEnum.STRING, true);
		Map<String, String> enumDatamul = new HashMap<String, String>();
		enumDatamul.put("true", "multiple values");
		enumDatamul.put("false", "single value");
		// Multiple also defaults to "true".
		AttributeDefProperties.EnumData enDataMul = new AttributeDefProperties.EnumData("true", enumDatamul);
		AttributeDefProperties mProps = new AttributeDefProperties();
		mProps.setEnumData(enDataMul);
		multiple.setProperties(mProps);

		AttributeDef ordinal = new AttributeDefImpl("ordinal", "ordinal", AttributeTypeEnum.INT, true);

		Map<String, AttributeDef> rMap = new HashMap<String, AttributeDef>();
		rMap.put("multiple", multiple);
		rMap.put("assetid", assetId);
		rMap.put("required", required);
		rMap.put("ordinal", ordinal);
		props.setDataMap(rMap);

		props.setAssetid(assetId);
		props.setRequired(required);
		props.setMultiple(multiple);
		props.setOrdinal(ordinal);
		def.setProperties(props);
		return def;
	}

	/**
	 * Describes Filters as a non-editable array of zero or more structs, each holding a filter
	 * asset of filterType and an ordinal.
	 */
	private AttributeDef _filters()
	{
		AttributeDef def = new AttributeDefImpl("Filters", "Filters", AttributeTypeEnum.ARRAY, false);
		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(false);
		props.setMinElementCount(0);
		props.setValueCount(AttributeDefProperties.ValueCount.MULTI);

		// The struct reuses the name "Filters", and that name is the single key of the array's
		// data map.
		AttributeDef struct = new AttributeDefImpl("Filters", "Filters", AttributeTypeEnum.STRUCT, false);
		AttributeDefProperties fprops = new AttributeDefProperties();
		fprops.setAssetRef(Collections.singletonMap(filterType, ""));
		AttributeDef filter = new AttributeDefImpl("filter", "filter", AttributeTypeEnum.ASSET, true);
		filter.setProperties(fprops);
		AttributeDef ordinal = new AttributeDefImpl("ordinal", "ordinal", AttributeTypeEnum.INT, true);
		AttributeDefProperties structProps = new AttributeDefProperties();
		structProps.setFilter(filter);
		structProps.setOrdinal(ordinal);
		struct.setProperties(structProps);
		Map<String, AttributeDef> structMap = new HashMap<String, AttributeDef>();
		structMap.put("filter", filter);
		structMap.put("ordinal", ordinal);
		structProps.setDataMap(structMap);
		props.setDataMap(Collections.singletonMap(struct.getName(), struct));
		def.setProperties(props);
		return def;
	}
}
