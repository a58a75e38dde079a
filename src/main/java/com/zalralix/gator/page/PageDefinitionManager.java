/*
 * Manages PageDefinition assets on top of the bulk transactional asset manager, keeping for each
 * definition an ordered list of PageAttribute references with a required flag and an ordered list
 * of PageFilter references through the TemplateAttributes and TemplateFilters helpers.
 * setupReferences must run before the other methods, because it creates both helpers and locates
 * the filter manager that most methods dereference. On save, writeLocalData deletes the old
 * instance's rows and then writes the new ones, while readLocalData rebuilds a PageDefinition from
 * the same stored rows. An id-to-name Hashtable kept in the ICS object pool and the shared
 * asset-type-definition cache are both cleared after changes.
 */
package com.zalralix.gator.page;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.ISyncHash;

import com.fatwire.assetapi.def.AssetTypeDefManager;
import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.assetapi.def.AttributeDefProperties;
import com.fatwire.assetapi.def.AttributeTypeEnum;
import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.common.BulkTransactionalAssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.common.SimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.gator.common.TemplateAttributes;
import com.zalralix.gator.common.TemplateFilters;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterInfo;
import com.zalralix.gator.interfaces.IFilterableAssetInstance;
import com.zalralix.gator.interfaces.IFlexFilterManager;
import com.zalralix.gator.interfaces.ITemplateAssetManager;
import com.zalralix.gator.util.Properties;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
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

public class PageDefinitionManager extends BulkTransactionalAssetManager implements ITemplateAssetManager {
	public static final String AttributeTypeName = "PageAttribute";
	public static final String pageDefId = "flextemplateid";
	protected TemplateAttributes templateAttributes = null;
	/**
	 * Static, so one list is shared by every instance; _getAttrDefs builds it on first use and it
	 * holds a single list-type definition.
	 */
	private static List<AttributeDef> _attrDefs;
	
	/**
	 * Set to "PageFilter" by setupReferences; the null checks below cover calls made before setup.
	 */
	protected String filterType = null;
	protected IFlexFilterManager filterManager = null;
	protected TemplateFilters templateFilters = null;
	
	/**
	 * Prefix of the ICS object-pool key for the id-to-name map; loadName and clearNameHash both
	 * append "PageDefinition" and must build the same key.
	 */
	private static final String MAPNAME = "_DEFNAMEMAP_";
	/**
	 * Closes the pubid=0 alternative in the publication query of getAllTypes, so rows linked to
	 * pubid 0 match alongside the requested publication.
	 */
	protected static final String EQUALSZERORP_AND_ = "=0) AND ";

	/**
	 * Uses a parameterized query on name; returns the id of the first row, or logs an error and
	 * returns null when nothing matches; a result lacking the id column sets errno and throws.
	 */
	public String loadType(String typeName) throws AssetException {
        PreparedStmt stmt = new PreparedStmt("SELECT id FROM PageDefinition WHERE name=?",
                Collections.singletonList("PageDefinition"));
        StatementParam data = stmt.newParam();
        stmt.setElement(0, "PageDefinition", "name");
        data.setString(0, typeName);
        IList result = QuerySQL(stmt, data);
        if (result.hasData()) {
            try {
                return result.getValue("id");
            } catch (NoSuchFieldException e) {
                this.csHandle.SetErrno(-13050);
                throw new AssetException(e.getMessage());
            } 
        } else {
            LogFactory.getLog("com.fatwire.logging.cs.xcelerate.asset").error("Invalid Flex subtype specified: " + typeName);
        } 
		return null;
	}

	/**
	 * Fixed properties for the type; the unique-name flag goes with the name column that install
	 * adds.
	 */
	public IAssetTypeProperties getAssetTypeProperties() throws AssetException {
		IAssetTypeProperties props = new  AssetTypeProperties();
		props.setCanAddSubtypes(false);
		props.setIsFlexAsset(false);
		props.setRenderUsingTemplate(false);
		props.setCanPreview(false);
		props.setIsCoreAssetType(true);
		props.setNameMustBeUnique(true);
		return props;
	}
	
	public String getAttributeType()
	{
		return AttributeTypeName;
	}

	public String getFilterType() {
		return "PageFilter";
	}

	/**
	 * On the first call, or when the pooled object is not a Hashtable, reads every PageDefinition
	 * row once and caches an id-to-name map; later calls are answered from the map, so an unknown
	 * id returns null without a query until clearNameHash drops the map.
	 */
	public String loadName(String id) throws AssetException {
		String mapName = MAPNAME + "PageDefinition";

		Object cached = csHandle.GetObj(mapName);
		if ((cached == null) || (!(cached instanceof Hashtable))) {
			Hashtable newHash = new Hashtable();

			IList result = QuerySQL("SELECT * FROM PageDefinition");
			try {
				// Rows are numbered from 1; the loop ends when moveToRow reports no further row.
				for (int i = 0; result.moveToRow(3, i + 1); i++) {
					String newid = result.getValue("id");
					String name = result.getValue("name");
					newHash.put(newid, name);
				} 
				// The map is stored only after every row has been read, so a field error leaves no
				// partial map in the pool.
				csHandle.SetObj(mapName, (cached = newHash));
			} catch (NoSuchFieldException e) {
				this.csHandle.SetErrno(-13050);
				throw new AssetException(e.getMessage());
			} 
		} 

		Hashtable nameMap = (Hashtable) cached;
		return (String) nameMap.get(id);
	}

	/*
	 * Get all the attributes defined for this type.
	 */
	protected List<AttributeDef> getAttributesDefinitions(String subType) throws AssetException {
        return _getAttrDefs();
	}

	/**
	 * Ignores assetInstanceName and always registers "PageDefinition"; creates the two helpers and
	 * looks up the filter manager, which every later call depends on.
	 */
	public void setupReferences(ICS cs, IAssetTypeManager assetTypeManager, String assetInstanceName) throws AssetException {
		super.setupReferences(cs, assetTypeManager, "PageDefinition");
		this.filterType = "PageFilter";
		
		templateAttributes = new TemplateAttributes(cs, "PageDefinition");
		templateFilters = new TemplateFilters(cs, "PageDefinition");
		if (filterType != null) {
			filterManager = (IFlexFilterManager) assetTypeManager.locateAssetManager(filterType);
		}
	}

	protected void addAttrReferrers(FTValList referringAssets, String assetIDList) throws AssetException {
		templateAttributes.addAttributeRefsMultiple(referringAssets, assetIDList);
	}

	/**
	 * Appends renderid (BIGINT) and name (VARCHAR 64), each with its own column constraint, to the
	 * schema before super.install creates the primary table, then lets each helper install its own
	 * storage.
	 */
	public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException {
		Vector cc_Null = new Vector(2);
		cc_Null.addElement(new ColumnConstraint(this.csHandle, 1));
		schema.addElement(new ColumnDefinition(this.csHandle, "renderid", Types.BIGINT, null, null, cc_Null));

		Vector cc_Unique_NotNull = new Vector(2);
		cc_Unique_NotNull.addElement(new ColumnConstraint(this.csHandle, 3));
		schema.addElement(new ColumnDefinition(this.csHandle, "name", Types.VARCHAR, new Integer(64), null,
				cc_Unique_NotNull));

		super.install(schema, uploadDir, aclList, bTrack);
		templateAttributes.install(aclList);
		templateFilters.install(aclList);
	}

	/**
	 * Reverses the order of install: helper storage first, then the primary table through super.
	 */
	public void deinstall() throws AssetException {
		templateFilters.deinstall();
		templateAttributes.deinstall();
		super.deinstall();
	}

	/**
	 * Reuses and mutates the caller's list when one is given; the Attributes descriptor declares
	 * rows of a PageAttribute reference, a required enum defaulting to "not required" and an int
	 * ordinal, matching the definition built in _attributes.
	 */
	public FTValList inspect(String subType, FTValList inputFields, String pubid) throws AssetException {

		FTValList rval;
		if (inputFields == null)
			rval = new FTValList();
		else
			rval = inputFields;

		String attrRef = "assetreference types[" + AttributeTypeName + "]";
		String attrList = "editable optional list 0 [assetid=required "
				+ attrRef
				+ ",required=required string enum[\"true\"=\"required\",\"false\"=\"not required\" default]"
				+ ",ordinal=required int unconstrained]";
		rval.setValString("Attributes", attrList);

		rval = super.inspect(subType, rval, pubid);
		return rval;
	}

	/**
	 * Attempts both clears even when the first fails; if both fail, the second exception and its
	 * errno are the ones rethrown.
	 */
	protected void removeLocalData(BulkTransactionalAssetInstance instance) throws AssetException {
		String assetID = instance.getAssetID();

		AssetException ae = null;
		int errno = 0;

		try {
			templateAttributes.clearAllAttributes(assetID);
		} catch (AssetException e) {
			errno = csHandle.GetErrno();
			ae = e;
		}

		try {
			templateFilters.clearAllFilters(assetID);
		} catch (AssetException e) {
			errno = csHandle.GetErrno();
			ae = e;
		}

		if (ae != null) {
			// The errno captured at the failing call is restored, since the later clear may have
			// changed it.
			csHandle.SetErrno(errno);
			throw ae;
		}
	}

	/**
	 * Rebuilds the instance from stored attribute rows and filter rows; isLocal, deptype and lazy
	 * are not used, and a non-numeric ordinal aborts with an AssetException.
	 */
	protected void readLocalData(BulkTransactionalAssetInstance instance, boolean isLocal, int deptype, int lazy) throws AssetException {
		String assetID = instance.getAssetID();
		PageDefinition prodInst = (PageDefinition) instance;
		// get attributes
		IList attributeList = templateAttributes.getAllAttributes(assetID);
		try {
			for (int l = 0; attributeList.moveToRow(3, l + 1); l++) {
				String attributeID = attributeList.getValue("assetid");
				String requiredFlag = attributeList.getValue("required");
				String ordinal = attributeList.getValue("ordinal");
				prodInst.addAttribute(attributeID, ToBoolean(requiredFlag), Integer.parseInt(ordinal));
			} 
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			this.csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields: " + e.getMessage());
		} catch (java.lang.NumberFormatException e) {
			e.printStackTrace();
			this.csHandle.SetErrno(-13050);
			throw new AssetException("Bad number: " + e.getMessage());
		} 

		// get filters
		IList filterList = templateFilters.loadAll(assetID);
		try {
			for (int l = 0; filterList.moveToRow(3, l + 1); l++) {
				String filterID = filterList.getValue("assetid");
				int ordinal = Integer.parseInt(filterList.getValue("ordinal"));
				prodInst.addFilter(filterID, ordinal);
			} 
		} catch (java.lang.NumberFormatException e) {
			e.printStackTrace();
			this.csHandle.SetErrno(-13050);
			throw new AssetException(e.getMessage());
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			this.csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields returned from getAttributes: " + e.getMessage());
		} 
	}
	/**
	 * Exact, case-sensitive match: only "T" yields true, so "t" or "true" yield false, and a null
	 * flag throws NullPointerException.
	 */
	protected boolean ToBoolean(String flag) {
		return (flag.compareTo("T") == 0);
	}

	/**
	 * Adds each referenced PageAttribute and each referenced filter to the dependency list with
	 * the "E" marker, then lets super add its own dependencies.
	 */
	public void getAssetDependencies(AssetList assetDeps, ComplexAsset ca) throws AssetException {
		PageDefinition pgi = (PageDefinition) ca;
		pgi.getAssetID();

		// get attributes
		IList attrs = pgi.getAttributeList();

		// for each attribute, add to dependency list
		try {
			int i = 0;
			for (; attrs.moveToRow(3, i + 1); i++) {
				String attrAsset = attrs.getValue("assetid");
				ComplexAsset.addToDepList(this.csHandle, assetDeps, AttributeTypeName, attrAsset, "E");
			} 
		} catch (NoSuchFieldException e) {
			this.csHandle.SetErrno(-13050);
			throw new AssetException("Missing fields");
		}
		
		IList filters = pgi.getFilters();
		try {
			for (int i = 0; filters.moveToRow(3, i + 1); i++) {
				String filterAsset = filters.getValue("assetid");
				ComplexAsset.addToDepList(this.csHandle, assetDeps, filterType, filterAsset, "E");
			}
		} catch (NoSuchFieldException e) {
			this.csHandle.SetErrno(-13050);
			throw new AssetException("Missing fields");
		}
		
		super.getAssetDependencies(assetDeps, ca);
	}

	/**
	 * Routes by the referenced type: PageAttribute references and filter references are read from
	 * their helpers, and super is consulted in every case.
	 */
	public void listAssetReferers(String assetType, String assetID, FTValList referringAssets) throws AssetException {
		if (assetType.compareTo(AttributeTypeName) == 0) {
			templateAttributes.addAttributeRefs(referringAssets, assetID);
		} else if (filterType != null && assetType.equals(filterType)) {
			templateFilters.addFilterRefs(referringAssets, assetID);
		}
		
		super.listAssetReferers(assetType, assetID, referringAssets);
	}

	/**
	 * Writes filter rows first and then attribute rows; ids that fail isLegalAsset are skipped
	 * without error, so the stored lists can be shorter than the instance's lists.
	 */
	protected void createLocalData(BulkTransactionalAssetInstance newInstance, IAssetDataAccumulator ada) throws AssetException {
		PageDefinition prodInst = (PageDefinition) newInstance;
		String assetID = prodInst.getAssetID();

		// create filter dependencies
		IList filters = prodInst.getFilters();
		try {

			for (int i = 0; filters.moveToRow(3, i + 1); i++) {
				String filterID = filters.getValue("assetid");
				// need ordinal
				int ordinal = Integer.parseInt(filters.getValue("ordinal"));
				if (ComplexAsset.isLegalAsset(this.csHandle, filterType, filterID)) {
					templateFilters.addFilter(assetID, filterID, ordinal);
				}
			} 
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			this.csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields: " + e.getMessage());
		} catch (java.lang.NumberFormatException e) {
			e.printStackTrace();
			this.csHandle.SetErrno(-13050);
			throw new AssetException(e.getMessage());
		} 

		// create attribute dependencies
		IList attrs = prodInst.getAttributeList();
		try {
			for (int i = 0; attrs.moveToRow(3, i + 1); i++) {
				String attrID = attrs.getValue("assetid");
				boolean requiredFlag = prodInst.getAttributeRequired(attrID);
				int ordinal = prodInst.getAttributeOrdinal(attrID);
				if (ComplexAsset.isLegalAsset(this.csHandle, AttributeTypeName, attrID)) {
					templateAttributes.addAttribute(assetID, attrID, requiredFlag, ordinal);
				}
			} 
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			this.csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields");
		} 
	}

	/**
	 * Full replacement: all of the old instance's rows are deleted before the new ones are
	 * written, so removed or reordered entries leave nothing behind; afterPublishWrite is not used
	 * here.
	 */
	protected void writeLocalData(BulkTransactionalAssetInstance newInstance, BulkTransactionalAssetInstance oldInstance, boolean afterPublishWrite, IAssetDataAccumulator ada) throws AssetException {
		// delete local data
		removeLocalData(oldInstance);
		// create local data
		createLocalData(newInstance, ada);
	}

	/**
	 * super deletes the assets first, then the helpers drop the rows owned by those ids.
	 */
	public void deleteassetsNoLocks(Map assetids) throws AssetException {
		super.deleteassetsNoLocks(assetids);
		templateAttributes.deleteOwners(assetids);
		templateFilters.deleteOwners(assetids);
	}

	/**
	 * Clears references to a deleted PageAttribute or filter from the helper tables, then passes
	 * the call to super.
	 */
	public void removeAssetDependency(String assetType, String assetID) throws AssetException {
		if (assetType.compareTo(AttributeTypeName) == 0) {
			templateAttributes.deleteAttributeRefs(assetID);
		} else if (filterType != null && assetType.equals(filterType)) {
			templateFilters.deleteFilterRefs(assetID);
		}
		
		super.removeAssetDependency(assetType, assetID);
	}

	/**
	 * Starts from the attributes attached directly to the definitions in rs, then merges in the
	 * attributes each of the definition's filters contributes, skipping filters that contribute
	 * none.
	 */
	public IQueryList getCompleteAttributes(IQueryList rs) throws AssetException {
		IQueryList currentAttributes = templateAttributes.getAll(rs, AttributeTypeName);
		if (filterType != null) {
			IList mylist = rs.getResults();
			
			try {
				int j = 0;
				// Runs exactly once, so only the assetid in the current row of rs's results is
				// used.
				for (; j < 1; j++) {
				    String defID = mylist.getValue("assetid");
				    IFilterInfo info = getDerivedInfo(defID);
					Enumeration enoom = info.getFilters();
					while (enoom.hasMoreElements()) {
						String filterID = (String) enoom.nextElement();
						IQueryList attrs = info.getAttributes(filterID);
						IQueryList groups = info.getGroups(filterID);
						if (attrs.getResults().hasData()) {
							currentAttributes = currentAttributes.merge(attrs);
						}
					}
				} 
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				this.csHandle.SetErrno(-13050);
				throw new AssetException(e.getMessage());
			}
		}
		
		return currentAttributes;
	}

	public IList getLegalChildren(String groupTemplateAssetID) throws AssetException {
		return null;
	}

	/**
	 * Delegates to the attribute helper with the site and attribute id unchanged.
	 */
	public IList findDefinitionsWithAttr(String site, String attributeID) throws AssetException {
		return templateAttributes.findDefinitionsWithAttr(site, attributeID);
	}

	public IQueryList getAllTypes(String pubid, IList parentDefinitions, boolean partial) throws AssetException {
		return null;
	}

	/**
	 * Does nothing without a filter manager or stored filters; otherwise applies each filter to
	 * the instance in stored row order.
	 */
	public void filterAsset(String templateAssetID, IFilterableAssetInstance instance) throws AssetException {
		if(filterManager == null) {
			return;
		}
		
		IList filters = templateFilters.loadAll(templateAssetID);
		if(!filters.hasData()) {
			return;
		}
		
		try {
		    int i = 0;
		    for (; filters.moveToRow(3, i + 1); i++) {
		        String filterid = filters.getValue("assetid");
		        filterManager.filterAsset(filterid, instance);
		    }
		} catch (NoSuchFieldException e) {
            this.csHandle.SetErrno(-13050);
            throw new AssetException(e.getMessage());
		}
		
	}

	public IFilterInfo getDerivedInfo(String templateAssetID) throws AssetException {
		// Passes the primary table, attribute type and filter manager so the helper can resolve
		// filters and the attributes they contribute.
		return templateFilters.getDerivedInfo(templateAssetID, assetPrimaryTableName, AttributeTypeName, "fakekey", filterManager);
	}

	/**
	 * Delegates to the filter helper, passing the filter manager found in setupReferences.
	 */
	public void findFilterDependencies(String assetTypeName, String groupTypeName, String templateAssetID,
			IFilterDependencies deps) throws AssetException {
		templateFilters.findFilterDependencies(templateAssetID, assetTypeName, groupTypeName, deps, filterManager);
		
	}
	
	public IList getAttributes(String templateAssetID) throws AssetException {
		return templateAttributes.getAllAttributes(templateAssetID);
	}

	public IList getAttributeInfo(String templateAssetID) throws AssetException {
		return templateAttributes.getAttributeInfo(templateAssetID, AttributeTypeName);
	}
	
	public Map<String, IList> getAttributeSubtypeInfo(String templateAssetID) throws AssetException {
		return templateAttributes.getAttributeSubtypeInfo(templateAssetID, AttributeTypeName);
	}
	
	public IList getGroupInfo(String templateAssetID) throws AssetException {
		return null;
	}
	
	/**
	 * The cache key names each table read, so cached results are tied to those tables; without
	 * pubid, every non-VO row is listed with name exposed as subtype.
	 */
	public IQueryList getAllTypes(String pubid) throws AssetException {
	    ICacheKeys ck = QueryListFactory.makeCacheKey();
	    ck.addKey(assetPrimaryTableName);
	    
	    if(pubid == null) {
	        SimpleQuery sq = new SimpleQuery(false, assetPrimaryTableName, "status <> " + Properties.quoteSQLString(this.csHandle, "VO")
	                );
        
	        sq.addColumn("subtype", "name");	        
	        return QueryListFactory.makeQuery(this.csHandle, sq, "ORDER BY subtype", ck, assetPrimaryTableName);
	    }

	    ck.addKey("AssetPublication");

	    String pubidValue;
	    try {
	        // Parsing and re-rendering puts only a plain number in the SQL text: " 0042 " becomes
	        // "42", and "4x" sets errno and throws.
	        pubidValue = String.valueOf(Long.parseLong(pubid.trim()));
	    } catch (java.lang.NumberFormatException e) {
	        this.csHandle.SetErrno(-13050);
	        throw new AssetException("Bad number: " + e.getMessage());
	    }
	    
	    // For pubid 42 the condition reads AssetPublication.assetid=<table>.id AND
	    // (AssetPublication.pubid=42 OR AssetPublication.pubid=0) AND <table>.status <> 'VO'.
	    SimpleQuery sq = new SimpleQuery(
	            false, 
	            assetPrimaryTableName + "," + "AssetPublication",
	            "AssetPublication.assetid=" + assetPrimaryTableName + "." + "id" +
	            " AND (" + "AssetPublication" + "." + "pubid" + "=" + pubidValue + " OR " +  
	            "AssetPublication" + "." + "pubid" + EQUALSZERORP_AND_ +
	            assetPrimaryTableName + "." + "status" + " <> "  
	            + Properties.quoteSQLString(this.csHandle, "VO")
	    );
	    
	    sq.addColumn("subtype", assetPrimaryTableName + "." + "name");	        
	    return QueryListFactory.makeQuery(this.csHandle, sq, "ORDER BY subtype", ck, assetPrimaryTableName);
	}
	
	/**
	 * Adds a lock-table entry for every referenced PageAttribute id; filters receive no entries
	 * here.
	 */
	protected void getSaveReadLocks(LockTable lockTable, BulkTransactionalAssetInstance instance) throws AssetException {
		PageDefinition prodInst = (PageDefinition) instance;
		try {
			//  Attributes
			IList attrs = prodInst.getAttributeList();
			for (int i = 0; attrs.moveToRow(3, i + 1); i++) {
				String attrID = attrs.getValue("assetid");
				addLock(lockTable, AttributeTypeName, attrID);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			this.csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields: " + e.getMessage());
		}
	}
	
	/**
	 * Declared final; the name is read before super.save so that the type-definition cache entries
	 * for it can be cleared afterwards.
	 */
	public final void save(ComplexAsset assetInstance, boolean afterPublishWrite) throws AssetException {
	    String name = assetInstance.get("name");
		super.save(assetInstance, afterPublishWrite);
        
        if (assetInstance instanceof PageDefinition) {
            List<String> names = new ArrayList<String>();
            IAssetTypeManager atm = AssetTypeManagerFactory.getATM(csHandle);

            PageDefinition bfdi = (PageDefinition) assetInstance;
            // definition's attributes
            IList attributes = bfdi.getAttributeList();
            if(null != attributes && attributes.hasData()) {
                String attributeId = "";
                IAssetManager am = atm.locateAssetManager("PageAttribute");
                // Walks rows by explicit index from 1 to numRows, loading each referenced
                // attribute; a missing field is rethrown after the save has already happened.
                for(int i=0; i< attributes.numRows(); i++) {
                    attributes.moveTo(i+1);
                    try {
                        attributeId = attributes.getValue("assetid");
                        ComplexAsset ca = am.load(attributeId);
                        names.add("Attribute_" + ca.get("name"));
                    }catch(NoSuchFieldException e) {
                        throw new AssetException(e);
                    }                    
                }
            }
        }
        _clearTypeCache(name);
    }
	
	/**
	 * With a name, removes every cache key containing both that name and "Page"; the match is by
	 * substring, so "Home" also removes keys for "HomeOffice". A null name clears the whole cache.
	 */
	private void _clearTypeCache(String defName) {
        ISyncHash assetTypeDefCache = csHandle.GetSynchronizedHash(AssetTypeDefManager.class.getName(), true, -1, 1000, true, true);
        if(null != defName) {
            Set<String> keys = assetTypeDefCache.keySet();
            // Keys are collected first and removed afterwards, so the key set is not changed while
            // it is being iterated.
            Set<String> removeKeys = new HashSet<String>();
            for(String key: keys) {
                if(key.contains(defName) && key.contains("Page")) { 
                    removeKeys.add(key);
                }
            }
            for(String key: removeKeys) {
                assetTypeDefCache.remove(key);
            }
        }else {
            assetTypeDefCache.clear();
        }
	}
	
    /**
     * The class lock is what guards the static field across instances; the list is built once, and
     * every later call returns that same list.
     */
    private synchronized List<AttributeDef> _getAttrDefs() {
        synchronized (PageDefinitionManager.class) {
            if (null == _attrDefs) {
                List<AttributeDef> defs = new ArrayList<AttributeDef>();
                defs.add(_attributes());
                _attrDefs = defs;
            }
            return _attrDefs;
        }
    }

    /**
     * Builds the definition of the Attributes list: rows of assetid (a PageAttribute reference),
     * required (an enum defaulting to "false") and ordinal (int), with a data map so each column
     * can be looked up by name.
     */
    private AttributeDef _attributes() {
        AttributeDef def = new AttributeDefImpl("Attributes", "Attributes", AttributeTypeEnum.LIST, false);
        AttributeDefProperties props = new AttributeDefProperties();
        props.setMinRowCount(0);
        props.setEditable(true);
        props.setValueCount(AttributeDefProperties.ValueCount.MULTI);

        AttributeDef assetId = new AttributeDefImpl("assetid", "assetid", AttributeTypeEnum.ASSET, true);
        AttributeDefProperties aProps = new AttributeDefProperties();
        aProps.setAssetRef(Collections.singletonMap("PageAttribute", ""));
        assetId.setProperties(aProps);

        AttributeDef required = new AttributeDefImpl("required", "required", AttributeTypeEnum.STRING, true);
        Map<String, String> enumData = new HashMap<String, String>();
        enumData.put("true", "required");
        enumData.put("false", "not required");

        AttributeDefProperties.EnumData enData = new AttributeDefProperties.EnumData("false", enumData);
        AttributeDefProperties eProps = new AttributeDefProperties();
        eProps.setEnumData(enData);
        required.setProperties(eProps);

        AttributeDef ordinal = new AttributeDefImpl("ordinal", "ordinal", AttributeTypeEnum.INT, true);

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
     * Returns a new PageDefinition with a null id.
     */
    public ComplexAsset create() {
        return create(null);
    }
    
    public ComplexAsset create(Long id) {
        PageDefinition pti = new PageDefinition(csHandle, id);
        return pti;
    }
    
    @Override
    protected void processInstance(BulkTransactionalAssetInstance instance, boolean afterPublishWrite) throws AssetException {
        clearNameHash();
    }    
    
    private void clearNameHash() {
        String mapName = MAPNAME + "PageDefinition";
        if (csHandle.GetObj(mapName) != null) { 
            csHandle.SetObj(mapName, null); 
        }
    }
}
