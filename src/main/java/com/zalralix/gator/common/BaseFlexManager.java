/*
 * Provides the shared base for flex asset managers, routing loading, saving, locking, deletion,
 * search, inspection and dependency work through four per-type helper tables: an attribute index,
 * an attribute map, a relationship map and a ruleset extension. setupReferences creates those
 * helpers and locates the attribute and filter managers, so it has to run before the methods that
 * use them. The constructor only sets the type-name fields, typeColumn and pgMgr to null, so a
 * subclass must assign them, along with the abstract subtype, attribute, group and derived-info
 * lookups. Instances are filled by readLocalData and the ruleset readers. Saves pass through
 * verifyConstraints and the lock-key builders, and deletes run deleteassetsNoLocks. Several
 * helpers build their result in two passes: first count the rows that survive, then fill a list of
 * exactly that size.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.assetapi.def.AttributeDefProperties;
import com.fatwire.assetapi.def.AttributeTypeEnum;
import com.fatwire.assetapi.def.DependencyTypeEnum;
import com.zalralix.assetframework.common.AssetList;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.common.SingleStringList;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.attributes.ValueData;
import com.zalralix.gator.interfaces.AssetRList;
import com.zalralix.gator.interfaces.BlobServiceFactory;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterInfo;
import com.zalralix.gator.interfaces.IFlexFilterManager;
import com.zalralix.gator.interfaces.IFlexGroupManager;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.util.Properties;
import com.zalralix.visitor.interfaces.IRuleManager;
import com.zalralix.visitor.interfaces.RuleManagerFactory;
import com.zalralix.visitor.interfaces.RulesetData;
import com.zalralix.visitor.interfaces.RulesetDataMultiple;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.common.SubtypeTable;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.LockTable;
import com.zalralix.xcelerate.publish.EmbeddedLink;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.publish.Render;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Abstract because each flex family must supply its subtype lookups and its attribute, group and
 * filter info; everything else here works on the fields below.
 */
public abstract class BaseFlexManager extends VisitorAssetManager 
{
	/**
	 * Search-index helper for attribute values, built in setupReferences; used to create and drop
	 * indexes, look up and count values, find references and check uniqueness.
	 */
	protected AttributeIndex attrIndex;
	/**
	 * Table of which attributes each asset carries; readLocalData, deletes and reassessAttribute
	 * read it or keep it in step.
	 */
	protected AttributeMap attrMap;
	/**
	 * Table of relationship rows (filter, relationship id, target type, target id, confidence)
	 * that is read in bulk and searched for referrers.
	 */
	protected RelationshipMap relMap;
	/**
	 * Turns ruleset ids into ruleset XML and rating maps for getRuleset and getRulesets.
	 */
	protected IRuleManager ruleMgr;
	/**
	 * Per-asset row that holds the ruleset id; the ruleset methods read, write and clear it, and
	 * deletes drop it for removed owners.
	 */
	protected Extension extension;
	/**
	 * Reads blob attribute values, both when native attributes are loaded and when embedded-link
	 * dependencies are collected.
	 */
	protected IBlobService blobService;
		
	/**
	 * Manager of the attribute asset type named by attributeType; located in setupReferences and
	 * asked for attribute metadata such as uniqueness, type, editing method and external storage.
	 */
	protected IAttributeManager attr;
	/**
	 * Group (parent) manager. This class never assigns it, yet setupReferences passes it to
	 * AttributeIndex and the parent and delete methods call it, so a subclass must set it first.
	 */
	protected IFlexGroupManager pgMgr;
	/**
	 * Stays null when filterType is null; setupReferences and copyFixDataForAssettype both check
	 * for that.
	 */
	protected IFlexFilterManager filterMgr;
	/**
	 * Asset type of the definition asset that each instance points to through typeColumn; used for
	 * template locks, dependencies, referrer lookups and the type-column definition.
	 */
	protected String templateType;
	/**
	 * Attribute asset type name of this family; requests that name any other attribute type are
	 * ignored or answered with empty results.
	 */
	protected String attributeType;
	protected String filterType;
	protected String groupType;
	/**
	 * Column of the primary table that holds the template asset id; every SQL filter by template
	 * is built on it.
	 */
	protected String typeColumn;
	/**
	 * Stored as ruleset_id and ruleset when an asset has no ruleset, so later checks test for
	 * length zero as well as null.
	 */
	protected static final String EMPTY = ""; 
	/**
	 * Column names read from the IList rows below; ASSETID and DERIVED (the filter id, empty when
	 * the row is immediate) appear in almost every row format.
	 */
	protected static final String RULEID = "ruleid";
	protected static final String ASSETID = "assetid";
	protected static final String RELATIONSHIPID = "relationshipid";
	protected static final String ASSETTYPE = "assettype";
	protected static final String CONFIDENCE = "confidence";
	protected static final String DERIVED = "derived";
	protected static final String VALUE = "value";
	protected static final String URLVALUE = "urlvalue";
	protected static final String PARENTTYPE = "parenttype";
	protected static final String PARENTID = "parentid";
	    // Columnwise variables
    protected static final String SELECT_DISTINCT_ = "SELECT DISTINCT ";
    /**
     * SQL fragments joined by plain concatenation in getTypedAssets, getAssetTypes,
     * getSubtypeOfAsset and the referrer queries; their leading and trailing spaces keep the
     * keywords apart.
     */
    protected static final String _AS_QASSETIDQ_FROM_ = " AS assetid FROM ";
    protected static final String _WHERE_ = " WHERE ";
    protected static final String DOT = ".";
    protected static final String EQUALS = "=";
    protected static final String COMMA = ",";
    protected static final String _AND_ = " AND ";
    protected static final String LTGT = "<>";
    protected static final String _IN_LP = " IN (";
    protected static final String RP = ")";
    protected static final String _IS_NOT_NULL = " IS NOT NULL";
    
    	protected static final String SELECT_ = "SELECT ";
    protected static final String _FROM_ = " FROM ";
    protected static final String OBJECTID = "OBJECTID";
    protected static final String NAME = "name";
    protected static final String _AND_LP = " AND (";
    protected static final String _OR_ = " OR ";
    /**
     * Closes the pubid group opened by _AND_LP, so the text reads '(AssetPublication.pubid=3 OR
     * AssetPublication.pubid=0) AND ' before the next condition.
     */
    protected static final String EQUALSZERORP_AND_ = "=0) AND ";
    protected static final String _AS_PARENTID_FROM_ = " AS parentid FROM ";
    protected static final String _AS_QASSETIDQ = " AS assetid";
    
	/**
	 * Leaves every helper and type name null; setupReferences and the subclass must fill them
	 * before any other method is used.
	 */
	public BaseFlexManager () 
	{
		super ();
		attrIndex = null;
		attr = null;
		attrMap = null;
		relMap = null;
		ruleMgr = null;
		extension = null;
		this.blobService = null;
		
		pgMgr = null;
		filterMgr = null;
		templateType = null;
		attributeType = null;
		filterType = null;
		groupType = null;
		typeColumn = null;
	} // end BaseFlexManager constructor
	
	/**
	 * Parses the id as a long and prints it back, so only a plain integer is spliced into SQL
	 * text. For example '0042' becomes '42'. A value such as 'abc', an empty string or a number
	 * beyond the long range raises AssetException with the id in its message.
	 */
	private static String sqlId (String id) throws AssetException {
		try {
			return Long.toString (Long.parseLong (id));
		} // end try
		catch (NumberFormatException e) {
			throw new AssetException ("Invalid id: " + id);
		} // end catch
	} // end sqlId

	public abstract IList getGroupTypes (IList groups) throws AssetException,
															  NoSuchFieldException;
	
	public abstract String getSubtype (String subtypeID) throws AssetException;
	
	/**
	 * getSubtypeID turns a subtype name into the id that buildSearch, inspect,
	 * getAttributesDefinitions and getParentDefs pass to getAttributeInfo, getGroupInfo and
	 * getDerivedInfo. buildSearch returns false for a null or empty id; getAttributesDefinitions
	 * throws for null.
	 */
	public abstract String getSubtypeID (String subtypeName) throws AssetException;
	
	/**
	 * The rows are read for assetid, name, required, the cc.attrDisplayStyle column and the
	 * ValueData columns; a missing column shows up as NoSuchFieldException, which most callers
	 * turn into errno -13050 and an AssetException.
	 */
	public abstract IList getAttributeInfo (String productID) throws AssetException;

    /**
     * The rows are read for assetid, name, required and multiple; describeGroups and
     * _attributeListFromGroupList expect 'T' for true.
     */
    public abstract IList getGroupInfo (String productID) throws AssetException;

	/**
	 * Its getFilters enumeration drives the per-filter loops in buildSearch, inspect,
	 * getAttributesDefinitions and getParentDefs; inspect and the definition builders allow a null
	 * list for a filter.
	 */
	public abstract IFilterInfo getDerivedInfo (String subtypeID) throws AssetException;

	/**
	 * Called from getAssetDependencies with the template id and a FilterDependencies bound to the
	 * dependency list being built.
	 */
	public abstract void findFilterDependencies (String ownerAssetID, IFilterDependencies depList) throws AssetException;
	
	/**
	 * getDefinitions(String[]) passes a comma-separated list of at most 200 normalised ids and
	 * reads assetid and parentid from each returned row.
	 */
	protected abstract IList getDefinitions (String assetids) throws AssetException;
	
	/**
	 * The parent is set up first. The attribute manager is located before AttributeIndex is built
	 * because the index takes it as an argument, and externalIDField is passed through to the
	 * index unchanged.
	 */
	public void setupReferences (ICS cs, IAssetTypeManager eManager, String assetType, String externalIDField) throws AssetException {
		super.setupReferences (cs, eManager, assetType);		
		ruleMgr = RuleManagerFactory.getRuleManager (cs);
		// attributeType must already hold the attribute asset type name, because the constructor
		// leaves it null.
		attr = (IAttributeManager) eManager.locateAssetManager (attributeType);
		if (filterType != null) {
			// some objects don't even use filters --
			// so don't find it.
			filterMgr = (IFlexFilterManager) eManager.locateAssetManager (filterType);
		} // end if 
		// pgMgr is handed over with whatever value it holds at this point.
		attrIndex = new AttributeIndex (cs, assetType, attr, externalIDField, pgMgr);
		attrMap = new AttributeMap (cs, assetType);
		relMap = new RelationshipMap (cs, assetType);
		this.extension = new Extension (cs, assetType);
		this.blobService = BlobServiceFactory.make (cs);
	} // end setupReferences
	
	/**
	 * Drops the search index of every attribute, and does nothing when no search engine is
	 * installed or the attribute list can't be read. A failing attribute doesn't stop the loop:
	 * the last failure and its errno are kept, errno is set back after the loop, and that
	 * exception is rethrown, so every index is attempted.
	 */
	protected void deleteAllIndexes () throws AssetException {
	    if (! com.zalralix.gator.common.AttributeIndex.isSearchEngineInstalled())
	        return;
		IAttributeData[] data = null;
		
		try {
			// get all attribute data
			data = attr.getAllAttributeData ();
		} // end try
		catch (AssetException ae) {
			// A failure to list the attributes is treated as nothing to delete, not as an error.
			return;
		} // end catch
		int i = 0;
		AssetException ae = null;
		int errcode = 0;
		
		for (; i < data.length; i++) {
			try {
				attrIndex.deleteIndex (data[i].getID());
			} // end try
			catch (AssetException meti) {
				ae = meti;
				// Errno is captured right after the failure because the following deleteIndex
				// calls may change it.
				errcode = csHandle.GetErrno ();
			} // end catch
		} // end for 
		if (ae != null) {
			csHandle.SetErrno (errcode);
			throw ae;
		} // end if
	}
	
	/**
	 * Unlike deleteAllIndexes, the first createIndex failure propagates and stops the loop, so
	 * later attributes are left without an index.
	 */
	protected void createAllIndexes () throws AssetException {
	    if (! AttributeIndex.isSearchEngineInstalled())
	        return;
		IAttributeData[] data = null;
		
		try {
			// get all attribute data
			data = attr.getAllAttributeData ();
		} // end try
		catch (AssetException ae) {
			return;
		} // end catch
		for (int i = 0; i < data.length; i++) {
			attrIndex.createIndex (data[i].getID());
		} // end for 
	} // end createAllIndexes
	
	/**
	 * Reduces filterHash, whose keys equal their values, to the ids that findLegalAssets returns
	 * for theType. The keys are copied into an AssetList, the table is cleared and then refilled
	 * from the result, so ids that no longer exist drop out. Example: {10,11,12}, where 11 was
	 * deleted, becomes {10,12}. Callers test membership with contains, which looks at values; that
	 * works only because key and value are the same string.
	 */
	private void filter (Hashtable filterHash, String theType) throws AssetException {
		AssetList checkList = new AssetList (filterHash.size ());
		int i = 0;
        for (Enumeration enoom = filterHash.keys(); enoom.hasMoreElements();) {
            String filterID = (String) enoom.nextElement();
            checkList.setRow (i++, filterID);
        } // end for
        try {
            IList rval =
                ComplexAsset.findLegalAssets (csHandle, theType, checkList);
            filterHash.clear ();
            // Rows are addressed from 1, and the loop ends when moveToRow reports that the row
            // doesn't exist; the same pattern is used for every IList below.
            for (i = 0; rval.moveToRow (3, i + 1); i++) {
                String assetid = rval.getValue ("assetid");
                filterHash.put (assetid, assetid);
            } // end for
        } // end try
        catch (NoSuchFieldException e) {
            // A result without an assetid column becomes errno -13050 and an AssetException.
            csHandle.SetErrno (-13050);
            throw new AssetException (e.getMessage ());
        } // end catch
	} // end filter
	
    /**
     * templateAssetID isn't consulted; uniqueness comes only from the attribute's own data. An
     * attribute that can't be found counts as not unique, so it triggers neither the constraint
     * check nor the exclusion lock.
     */
    protected boolean isAttributeUnique (String attrID, String templateAssetID) throws AssetException {        
	    IAttributeData ai = attr.getFastData(attrID);
		if (ai == null) {
		    return false;
		} // end if
		return ai.isUnique ();
	} // end isAttributeUnique
	
	/**
	 * Rejects a save when a value of a unique attribute already appears on another asset of the
	 * same template. It first builds a query listing the ids of other assets that share this
	 * template, then counts, for each value of each unique attribute, how many of those assets
	 * hold it.
	 */
	protected void verifyConstraints (BaseFlexInstance flexInstance) throws AssetException {
		String templateAssetID = flexInstance.getTemplateAssetID ();
		String assetID = flexInstance.getAssetID ();
		CompositeString queryTables = new CompositeString (new CompositeStringBuffer ().append (assetPrimaryTableName));
        // Example: typeColumn 'deftype', template 300 and asset 42 give the constraint deftype=300
        // AND id!=42, which selects every sibling except the asset being saved.
        CompositeString queryConstraints = new CompositeString (new CompositeStringBuffer ().append (typeColumn).append ("=").append (templateAssetID).append (" AND ").append ("id").append ("!=").append (assetID));
        BetterSimpleQuery sq = new BetterSimpleQuery (false, queryTables, queryConstraints);
        sq.addColumn ("assetid", new CompositeString (new CompositeStringBuffer ().append ("id")));
        ICacheKeys ck = QueryListFactory.makeCacheKey ();
        ck.addKey (assetPrimaryTableName);
        IQueryList theAssetIDQuery = QueryListFactory.makeQuery (csHandle, sq, ck, assetPrimaryTableName);
		IList input = flexInstance.getAllAttributes ();
		try {
			for (int i = 0; input.moveToRow (3, i + 1); i++) {
				String attrID = input.getValue ("assetid");
				if (isAttributeUnique (attrID, templateAssetID)) {
				    // A non-empty derived column means the attribute comes through a filter, so
				    // its values are read with the filter id as well.
				    String filterID = input.getValue ("derived");
				    IListBasic values;
				    if (filterID == null || filterID.length () == 0)
				        values = flexInstance.getAttribute (attrID);
				    else
				        values = flexInstance.getAttribute (filterID, attrID);
				    for (int j = 0; values.moveToRow (3, j + 1); j++) {
				        String value = values.getValue ("value");
				        int countOfOthers = attrIndex.countSpecifiedImmediateValues (attrID, value, theAssetIDQuery);
				        // One other holder is enough: errno -13009 is set and a translated
				        // FlexAssetConstraintViolated message naming the attribute is thrown,
				        // which stops the check at the first clash.
				        if (countOfOthers > 0) {
                            csHandle.SetErrno (-13009);
                            FTValList list0 = new FTValList ();
                            list0.setValString ("attrid", getAttributeName(attrID));
                            throw new AssetException (XcelErrorCode.translate (csHandle, list0, "FlexAssetConstraintViolated"), false);
				        } // end if
				    } // end for
				} // end if
			} // end for
		} // end try
		catch (NoSuchFieldException e) {
			e.printStackTrace ();
            csHandle.SetErrno (-13050);
            throw new AssetException (e.getMessage ());
		} // end catch
	} // end verifyConstraints
	
    /**
     * Reads the attribute asset's name directly by id instead of going through attr. Errno is
     * saved first and put back on every path, so this lookup, made while an error is being built,
     * keeps the errno the caller set. It returns type:name, e.g. 'PAttr:Color', or type:id, e.g.
     * 'PAttr:512', when no row or name is found.
     */
    protected String getAttributeName (String attrid) {
        // getting attribute name by id from attr Manager increases dependencies. 
        // get the attribute name from the asset
        FTValList query = new FTValList ();
        query.setValString ("id", attrid);
        int errcode = csHandle.GetErrno ();
        IList data = Asset.List (csHandle, query, null, attributeType);
        if (data.hasData ()) {
            try {
                String rval = data.getValue (NAME);
                csHandle.SetErrno (errcode);
                return attributeType + ":" + rval;
            } // end try
            catch (NoSuchFieldException e) {}
        } // end if
        csHandle.SetErrno (errcode);
        return attributeType + ":" + attrid;
    } // end getAttributeName
	
	/**
	 * For each attribute row, adds locks through addLock on the row's filter and on the attribute
	 * asset. Unique attributes also get a write lock whose name comes from
	 * getAttributeExclusionLockName, so saves under the same template that touch the same unique
	 * attribute contend for one lock.
	 */
	protected void getAttributeLockKeys (LockTable v, IList input, String templateAssetID) throws AssetException, NoSuchFieldException {
		for (int i = 0; input.moveToRow (3, i + 1); i++) {
			String attrID = input.getValue (ASSETID);
			String filter = input.getValue (DERIVED);
            addLock (v, filterType, filter);
			addLock (v, attributeType, attrID);
      if (isAttributeUnique (attrID, templateAssetID)) {
    	  v.addWriteLock (getAttributeExclusionLockName(attrID, templateAssetID));
      } // end if
		} // end for
	} // end getAttributeLockKeys
	
	/**
	 * Returns the input's (assetid, derived) rows minus those whose attribute no longer exists or
	 * whose non-empty filter no longer exists. First the distinct attribute and filter ids are
	 * collected and checked with filter, then the surviving rows are counted, then a
	 * DoubleStringList of exactly that size is filled in input order. Example: rows (5,''),
	 * (6,'F1') and (7,'') with attribute 7 and filter F1 gone leave only (5,'').
	 */
	protected IList MapAttributes (IList input) throws AssetException, NoSuchFieldException {
		// filter out attributes and filters which don't exist anymore
		Hashtable attrs = new Hashtable ();
        Hashtable filters = new Hashtable ();
		int i;
		for (i = 0; input.moveToRow (3, i + 1); i++) {
			String attrID = input.getValue (ASSETID);
            String filter = input.getValue (DERIVED);
            // Empty filter ids aren't collected, so a row without a filter is judged by its
            // attribute alone.
            if (filter != null && filter.length () > 0)
                filters.put (filter, filter);
			attrs.put (attrID, attrID);
		} // end for
		filter (attrs, attributeType);
        filter (filters, filterType);
		// count them up
		int count = 0;
		for (i = 0; input.moveToRow (3, i + 1); i++) {
			String attrID = input.getValue (ASSETID);
			String filterID = input.getValue (DERIVED);
			// This skip test must match the one in the fill pass below, otherwise the list would
			// be sized for a different number of rows than are written.
			if (filterID != null && filterID.length () != 0 &&
			    ! filters.contains (filterID))
			    continue;
			if (attrs.contains (attrID))
			    count++;
		} // end for

		// create a result list.
		DoubleStringList rList = new DoubleStringList (count, ASSETID, DERIVED);
		count = 0;
		for (i = 0; input.moveToRow (3, i + 1); i++) {
			String attrID = input.getValue (ASSETID);
			String filterID = input.getValue (DERIVED);
            if (filterID != null && filterID.length () != 0 &&
                ! filters.contains (filterID))
				continue;
            if (attrs.contains (attrID))
                rList.setRow (count++, attrID, filterID);
		} // end for
		return rList;
	} // end MapAttributes

	/**
	 * Union of the attribute ids in both lists with duplicates removed. Example: old {1,2} and new
	 * {2,3} give three ids. The order follows the HashSet, so callers can't rely on it.
	 */
	protected static String[] getUniqueAttributes (IList oldAttributes, IList newMappedAttributes) throws NoSuchFieldException {
		Set<String> ht = new HashSet<String> ();
		int i = 0;
		for (i = 0; oldAttributes.moveToRow (3, i + 1); i++) {
			String attrID = oldAttributes.getValue (ASSETID);
			ht.add (attrID);
		} // end for
		for (i = 0; newMappedAttributes.moveToRow (3, i + 1); i++) {
			String attrID = newMappedAttributes.getValue (ASSETID);
			ht.add (attrID);
		} // end for
		String[] rval = new String[ht.size ()];
		i = 0;
        for (String e: ht) {
			rval[i++] = e;
		} // end for
		return rval;
	} // end getUniqueAttributes
	
	/**
	 * Distinct attribute ids of one list, in HashSet order; an empty list gives an empty array.
	 */
	protected static String[] getUniqueAttributes (IList mappedAttributes) throws NoSuchFieldException {
		Set<String> ht = new HashSet<String> ();
		int i = 0;
		for (i = 0; mappedAttributes.moveToRow (3, i + 1); i++) {
			String attrID = mappedAttributes.getValue (ASSETID);
			ht.add (attrID);
		} // end for
		String rval[] = new String[ht.size ()];
		i = 0;
		for (String e : ht) {
			rval[i++] = e;
		} // end for
		return rval;
	} // end getUniqueAttributes

	/**
	 * Also runs the same copy for the attribute manager and, when there is one, the filter
	 * manager, unless fixedassettypesIn already holds their type. Hashtable.contains tests the
	 * table's values, not its keys. The parent's copy runs last.
	 */
	@Override
	public void copyFixDataForAssettype (IReplicate rep,
			Hashtable fixedassettypesIn, StringBuffer ult)
			throws AssetException {		
		if (! fixedassettypesIn.contains(this.attributeType))
			this.attr.copyFixDataForAssettype (rep, fixedassettypesIn, ult);
		if (this.filterMgr != null && !fixedassettypesIn.contains(this.filterType))
			this.filterMgr.copyFixDataForAssettype (rep, fixedassettypesIn, ult);
		super.copyFixDataForAssettype (rep, fixedassettypesIn, ult);
	}
	
	/**
	 * Same filter and attribute locks as getAttributeLockKeys, taken here on parent (group) rows;
	 * parents get no exclusion lock.
	 */
	protected void getParentLockKeys (LockTable keyTable, IList input) throws NoSuchFieldException, AssetException {
		for (int i = 0; input.moveToRow (3, i + 1); i++) {
			String attrID = input.getValue (ASSETID);
			String filter = input.getValue (DERIVED);
			addLock (keyTable, filterType, filter);
			addLock (keyTable, attributeType, attrID);
		} // end for
	} // end getParentLockKeys

	/**
	 * Same three-pass pruning as MapAttributes, but the assetid column holds parent group ids and
	 * is checked against groupType: rows whose group or non-empty filter no longer exists are
	 * dropped.
	 */
	protected IList MapParents (IList input) throws AssetException, NoSuchFieldException {
		// filter out attributes and filters which don't exist anymore
		Hashtable filters = new Hashtable ();
		Hashtable parentHash = new Hashtable ();
		int i;
		for (i = 0; input.moveToRow (3, i + 1); i++) {
			String attrID = input.getValue (ASSETID);
            String filter = input.getValue (DERIVED);
            if (filter != null && filter.length () > 0)
                filters.put (filter, filter);
			parentHash.put (attrID, attrID);
		} // end for
		filter (parentHash, groupType);
		filter (filters, filterType);
		// count them up
		int count = 0;
		for (i = 0; input.moveToRow (3, i + 1); i++) {
			String attrID = input.getValue (ASSETID);
			String filterID = input.getValue (DERIVED);
			if ((filterID != null && filterID.length () != 0) &&
			    ! filters.contains (filterID))
			    continue;
			if (parentHash.contains (attrID))
			    count++;
		} // end for

		// create a result list.
		DoubleStringList rList = new DoubleStringList (count, ASSETID, DERIVED);
		count = 0;
		for (i = 0; input.moveToRow (3, i + 1); i++) {
			String attrID = input.getValue (ASSETID);
			String filterID = input.getValue (DERIVED);
            if ((filterID != null && filterID.length () != 0) &&
                ! filters.contains (filterID))
				continue;
			if (parentHash.contains (attrID))
                rList.setRow (count++, attrID, filterID);
		} // end for
		return rList;
	} // end MapParents

	/**
	 * Parent rows have the same assetid column as attribute rows, so the attribute de-duplication
	 * is reused.
	 */
	protected static String[] getUniqueGroups (IList mappedGroups) throws NoSuchFieldException {
		return getUniqueAttributes (mappedGroups);
	}

	/**
	 * For each relationship row, locks the filter, the AdvCols asset named by relationshipid, and
	 * the target asset under the type given in the row itself.
	 */
	protected void getRelationshipLockKeys (LockTable keyTable, IList input) throws AssetException, NoSuchFieldException {
		for (int i = 0; input.moveToRow (3, i + 1); i++) {
			String filterID = input.getValue (DERIVED);
			String relID = input.getValue (RELATIONSHIPID);
			String assetType = input.getValue (ASSETTYPE);
			String assetID = input.getValue (ASSETID);
			addLock (keyTable, filterType, filterID);
			addLock (keyTable, "AdvCols", relID);
			addLock (keyTable, assetType, assetID);
		} // end for
	} // end getRelationshipLockKeys
	
	/**
	 * Drops relationship rows whose filter or target asset no longer exists, or whose relationship
	 * asset is gone when filterAdvCols is set, and turns confidence into a double. Target ids are
	 * grouped by asset type so that each type is checked with one filter call. Only a null filter
	 * id skips the filter check.
	 */
	protected IList MapRelationships (IList input, boolean filterAdvCols) throws AssetException, NoSuchFieldException {
		// filter out attributes and filters which don't exist anymore
		Hashtable relHash = new Hashtable ();
		Hashtable assetTypeHash = new Hashtable ();
		Hashtable filterHash = new Hashtable ();
		int i;
		for (i = 0; input.moveToRow (3, i + 1); i++) {
			String filterID = input.getValue (DERIVED);
			String relID = input.getValue (RELATIONSHIPID);
			String assetType = input.getValue (ASSETTYPE);
			String assetID = input.getValue (ASSETID);
			if (filterID != null)
			    filterHash.put (filterID, filterID);
			relHash.put (relID, relID);
			Hashtable ht = (Hashtable)assetTypeHash.get (assetType);
			if (ht == null) {
			    ht = new Hashtable ();
			    assetTypeHash.put (assetType, ht);
			} // end if
			ht.put (assetID, assetID);
		} // end for
		filter (filterHash, filterType);
		// When filterAdvCols is false, relHash keeps every relationship id, so the relationship
		// test never drops a row.
		if (filterAdvCols)
			// filter adv cols too.
		    filter (relHash, "AdvCols");
		// get rid of assets which don't exist
		for (Enumeration keys = assetTypeHash.keys (); keys.hasMoreElements ();) {
			String assetType = (String)keys.nextElement ();
			filter ((Hashtable)assetTypeHash.get (assetType), assetType);
		} // end for
		// count them up
		int count = 0;
		for (i = 0;input.moveToRow (3,i + 1); i++) {
			String filterID = input.getValue (DERIVED);
			String relID = input.getValue (RELATIONSHIPID);
			String assetType = input.getValue (ASSETTYPE);
			String assetID = input.getValue (ASSETID);
			// This is the same skip test as in the fill pass below; both must agree so the list
			// fits the rows written.
			if ((filterID != null && ! filterHash.contains (filterID)) ||
			    ! relHash.contains (relID) ||
			    ! ((Hashtable)assetTypeHash.get (assetType)).contains (assetID))
				continue;
            count++;
		} // end for

		// create a result list.
		DerivedRelationshipList dsl = new DerivedRelationshipList(count);
        try {
            for (count = 0, i = 0; input.moveToRow (3, i + 1); i++) {
                String filterID = input.getValue (DERIVED);
                String relID = input.getValue (RELATIONSHIPID);
                String assetType = input.getValue (ASSETTYPE);
                String assetID = input.getValue (ASSETID);
                String confidence = input.getValue (CONFIDENCE);
                if ((filterID != null && ! filterHash.contains (filterID)) ||
                    ! relHash.contains (relID) ||
                    ! ((Hashtable)assetTypeHash.get (assetType)).contains (assetID))
                    continue;
                // Example: confidence '0.75' becomes 0.75. A value that isn't a number raises
                // NumberFormatException, which is reported as errno -13050 and an AssetException.
                dsl.setRow (count++, filterID, relID, assetType, assetID, Double.valueOf (confidence).doubleValue ());
            } // end for
            return dsl;
        } // end try
        catch (NumberFormatException e) {
            csHandle.SetErrno (-13050);
            throw new AssetException (e.getMessage ());
        } // end catch 
	} // end MapRelationships

	/**
	 * Batch form of getRuleset. It reads the extension rows of all instances in one call, records
	 * each ruleset_id while resetting ruleset and the rating map, and collects the distinct
	 * non-empty ids. It then fetches their data in one ruleMgr call and fills in the XML and map
	 * for each instance whose id was found. An instance whose id returns no data keeps an empty
	 * ruleset and a cleared map.
	 */
	protected void getRulesets (BaseFlexInstance prodInsts[]) throws AssetException {
		// fetch all the rulesets the fast way
		String assetIDs[] = new String[prodInsts.length];
		int i;
		for (i = 0; i < assetIDs.length; i++) {
			assetIDs[i] = prodInsts[i].getAssetID ();
		} // end for
		AssetRList assetRuleids = extension.getRowMultipleAssets (assetIDs);
		
		// get rid of duplicates
		Hashtable rulesetids = new Hashtable ();
		i = 0;
		while (i < prodInsts.length) {
			BaseFlexInstance prodInst = prodInsts[i++];
			IListBasic extensionInfo = assetRuleids.getList (prodInst.getAssetID ());
			// A missing extension row, or one without data, means the asset has no ruleset.
			if ((extensionInfo == null) || (extensionInfo.hasData () == false)) {
				prodInst.set ("ruleset_id", EMPTY);
    		}
    		else {
    			try {
					String ruleid = extensionInfo.getValue (RULEID);
					prodInst.set ("ruleset_id", ruleid);
					if (ruleid != null && ruleid.length () > 0)
					    rulesetids.put (ruleid, ruleid);
				} // end try
    			catch (NoSuchFieldException e) {
					e.printStackTrace ();
					csHandle.SetErrno (-13050);
					throw new AssetException (e.getMessage (), false);
    			} // end catch
    		} // end else
			prodInst.set ("ruleset", EMPTY);
			prodInst.clearRatingRulesetMap ();
		} // end for
		
		// put them in an array.
		String ruleidarray[] = new String[rulesetids.size ()];
		i = 0;
        for (Enumeration keys = rulesetids.keys (); keys.hasMoreElements ();)
			ruleidarray[i++] = (String)keys.nextElement ();
		RulesetDataMultiple rdm = ruleMgr.getRulesetDataMultiple (ruleidarray);
		
		// apply them to the instances
		i = 0;
		while (i < prodInsts.length) {
			BaseFlexInstance prodInst = prodInsts[i++];
			String rulesetID = prodInst.get ("ruleset_id");
			
			if (rulesetID != null && rulesetID.length () != 0) {
				RulesetData rsd = rdm.getData (rulesetID);
				if (rsd != null) {
    				prodInst.set ("ruleset", rsd.getRulesetXML ());
    				prodInst.setRatingRulesetMap (rsd.getRulesetMap ());
				} // end if
			} // end if
		} // end for
	} // end getRulesets
	
	/**
	 * Single-asset form. An empty or missing ruleset id leaves ruleset empty and the rating map
	 * cleared; otherwise both are fetched from ruleMgr by id in two calls.
	 */
	protected void getRuleset (BaseFlexInstance prodInst) throws AssetException {
		IList extensionInfo = extension.getRow (prodInst.getAssetID ());
		
		if (extensionInfo.hasData () == false)
			prodInst.set ("ruleset_id", EMPTY);
		else {
			try {
				prodInst.set ("ruleset_id", extensionInfo.getValue (RULEID));
			} // end try
			catch (NoSuchFieldException e) {
				csHandle.SetErrno (-13050);
				throw new AssetException (e.getMessage ());
			} // end catch
		} // end else
		String rulesetID = prodInst.get ("ruleset_id");
		
		if (rulesetID == null || rulesetID.length () == 0) {
			prodInst.set ("ruleset", EMPTY);
			prodInst.clearRatingRulesetMap ();
		} // end if
		else {
	        prodInst.set ("ruleset", ruleMgr.getRuleset (rulesetID));
	        prodInst.setRatingRulesetMap (ruleMgr.getRulesetMap (rulesetID));
		} // end else
	} // end getRuleset
	
	/**
	 * Stores the instance's ruleset XML and rating map through the extension and writes back the
	 * ruleset id that setRuleset returns, so the instance holds the id of what was saved.
	 */
	protected void saveRuleset (BaseFlexInstance prodInst) throws AssetException {
		prodInst.set ("ruleset_id",
			extension.setRuleset (prodInst.getAssetID (), prodInst.get ("ruleset"), prodInst.getRatingRulesetMap ()));
	} // end saveRuleset

	/**
	 * Removes the asset's extension row and resets the instance to the no-ruleset state; ruleset
	 * itself is left as it was.
	 */
	protected void deleteRuleset (BaseFlexInstance prodInst) throws AssetException {
		extension.clearRow (prodInst.getAssetID ());
		prodInst.set ("ruleset_id", EMPTY);
		prodInst.clearRatingRulesetMap ();
	} // end deleteRuleset

	/**
	 * Adds one inspection descriptor per attribute to rval, under prefix plus the attribute name.
	 * The descriptor is '=' and the quoted display text, then editable or readonly (readonly when
	 * a filter is given), then required or optional, an array marker for multi-valued attributes,
	 * an ordinal struct wrapper when ordinals are used, and a type clause. Example: a required,
	 * single, int attribute with no filter gives '=' plus the quoted text plus ' editable required
	 * int unconstrained'.
	 */
	protected void describeAttributes (IList allAttributes, FTValList rval, String prefix, String filter) throws AssetException, NoSuchFieldException {
		// The display column is chosen by the cc.attrDisplayStyle property; when that column is
		// empty for a row, the attribute name is shown instead.
		String descColumn = Properties.getRequiredProperty (csHandle, "cc.attrDisplayStyle");
		for (int i = 0; allAttributes.moveToRow (3, i + 1); i++) {
			String attrid = allAttributes.getValue (ASSETID);
			String attrname = allAttributes.getValue (NAME);
			String attrdesc = allAttributes.getValue (descColumn);
			if (attrdesc == null || attrdesc.length () == 0)
			    attrdesc = attrname;
			String metaName = prefix + attrname;
		    String required = allAttributes.getValue ("required");
		    ValueData vd = new ValueData (
                attrid,
                allAttributes.getValue ("type"),
                allAttributes.getValue ("externalid"),
                allAttributes.getValue ("externaltable"),
                allAttributes.getValue ("externalcolumn"),
                allAttributes.getValue ("storage"),
                allAttributes.getValue ("editing"),
                allAttributes.getValue ("valuestyle"),
                allAttributes.getValue ("upload"),
                allAttributes.getValue ("assettypename"),
                allAttributes.getValue ("enginename"),
                allAttributes.getValue ("charsetname"),
                allAttributes.getValue ("contenttype"),
                allAttributes.getValue ("diffmethod"),
                allAttributes.getValue ("diffconv"),
                allAttributes.getValue ("diffpres"),
                allAttributes.getValue ("searchconv"),
                allAttributes.getValue ("embedtype"),
                allAttributes.getValue ("deptype"));
			StringBuffer sb = new StringBuffer ();
			sb.append ("=");
			sb.append (
                ComplexAsset.quoteInspectString (
                    attrdesc));
			if (filter == null)
				sb.append (" editable");
			else
		        sb.append (" readonly");
			// required must be present: any value other than 'T' reads as optional, and a null
			// value throws.
			if (required.equals ("T"))
			    sb.append (" required");
			else
				sb.append (" optional");
			if (vd.isMultiple ())
				sb.append (" array 0");
			// The struct wrapper opened here is closed after the type clause, so the type sits
			// inside it as the data member.
			if (vd.useOrdinals ())
			    sb.append (" struct[ordinal=required float unconstrained,data=required");
			// Money is described the same as float, and file and blob both as file.
			switch (vd.getType ()) {
			case 1: // string
			    sb.append (" string length ");
			    sb.append (Integer.toString (com.zalralix.gator.util.Properties.getMaxSearchableSize (csHandle)));
				break;
			case 2: // integer
				sb.append (" int unconstrained");
				break;
			case 3: // float
				sb.append (" float unconstrained");
				break;
			case 4: // money
				sb.append (" float unconstrained");
				break;
			case 5: // date
				sb.append (" date");
				break;
			// When cc.bigtext has a length in parentheses, the text between '(' and ')' becomes
			// the length, e.g. 'TEXT(4000)' gives ' string length 4000'. When there is no '('
			// after the first character, the text is unlimited.
			case 6: { // large text, limited by cc.bigtext if it gives a length
	              String ccBigText = csHandle.GetProperty("cc.bigtext");
	              int begin = ccBigText.indexOf("(");
	              if ( begin > 0 )
			        sb.append (" string length " + ccBigText.substring(begin+1, ccBigText.indexOf(")")) );
                  else
	                sb.append (" string unlimited");
				break;
			}
			case 7: // file
			case 9: // blob
				sb.append (" file");
				break;
			case 8: // asset reference
				sb.append (" assetreference types [");
				sb.append (vd.getAssetType ());
				sb.append ("]");
				break;
			// Unknown type codes add no type clause, so the descriptor ends after the cardinality
			// words.
			default:
				break;
			} // end switch 
			if (vd.useOrdinals ())
			    sb.append ("]");
			rval.setValString (metaName, sb.toString ());
		} // end for
	}
		
	/**
	 * Adds one descriptor per group. Example: group 'Color', required 'T', multiple 'T', no filter
	 * and groupType 'PGroup' give '="Color" editable required array 1 assetreference type PGroup
	 * subtype "Color"'. The group name is used unquoted inside the double quotes.
	 */
	protected void describeGroups (IList allGroups, FTValList rval, String prefix, String filter) throws NoSuchFieldException {
		for (int i = 0; allGroups.moveToRow (3, i + 1); i++) {
			allGroups.getValue (ASSETID);
			String groupname = allGroups.getValue (NAME);
			String metaName = prefix + groupname;
			String required = allGroups.getValue ("required");
			String multiple = allGroups.getValue ("multiple");
			StringBuffer sb = new StringBuffer ();
			sb.append ("=\"");
			sb.append (groupname);
			if (filter == null)
			    sb.append ("\" editable");
			else
			    sb.append ("\" readonly");
			if (required.equals ("T"))
			    sb.append (" required");
			else
			    sb.append (" optional");
			// A multiple group gets 'array 1' when required and 'array 0' when optional; a single
			// group gets no array marker.
			if (multiple.equals ("T")) {
			    if (required.equals ("T"))
                    sb.append (" array 1");
                else
                    sb.append (" array 0");
			} // end if
			sb.append (" assetreference type ");
			sb.append (groupType);
			sb.append (" subtype \"");
			sb.append (groupname);
			sb.append ("\"");
			rval.setValString (metaName, sb.toString ());
		} // end for
	}		
    
    /**
     * converts the relationships contained within allRecos to attribute definitions.
     * @param allRecos
     * @param derived
     * @throws NoSuchFieldException
     */
    private List <AttributeDef>_attributeListFromRelationshipsIList(IList allRecos, boolean derived) throws NoSuchFieldException  {

        // Builds one ARRAY definition per relationship row, named after the row. Its element is a
        // RelationShips struct with a confidence float from 0.0 to 1.0 and a read-only asset
        // reference of any type, and zero elements are allowed.
        List <AttributeDef> ret = new ArrayList<AttributeDef>();
        for (int i = 0; allRecos.moveToRow (3, i + 1); i++) {
            allRecos.getValue (ASSETID);
            String reconame = allRecos.getValue (NAME);
            
            AttributeDef confidenceDef = new AttributeDefImpl("confidence", "", AttributeTypeEnum.FLOAT, true);
            AttributeDefProperties confidenceProps = new AttributeDefProperties();
            confidenceProps.setStartEnum(Double.valueOf("0.0"));
            confidenceProps.setEndEnum(Double.valueOf("1.0"));
            confidenceDef.setProperties(confidenceProps);
            
            Map assetRMap = new HashMap ();
            assetRMap.put(AttributeDefProperties.ANYTYPE, "");
            AttributeDefProperties assetProps = new AttributeDefProperties();
            assetProps.setAssetRef(assetRMap);
            assetProps.setEditable(false);
            AttributeDef assetDef = new AttributeDefImpl ("asset", "", AttributeTypeEnum.ASSET, true);
            assetDef.setProperties(assetProps);
            
            Map <String, AttributeDef> rMap = new HashMap <String, AttributeDef>();
            rMap.put("confidence", confidenceDef);
            rMap.put("asset", assetDef);
            AttributeDef rstructDef = new AttributeDefImpl("RelationShips", AttributeTypeEnum.STRUCT);
            AttributeDefProperties rProps = new AttributeDefProperties();
            rProps.setDataMap(rMap);
            rstructDef.setProperties(rProps);
            
            AttributeDefProperties rAttProps = new AttributeDefProperties();            
            rAttProps.setMinElementCount(0);
            rAttProps.setDataMap(Collections.<String, AttributeDef>singletonMap(rstructDef.getName(), rstructDef));
            AttributeDef attdef = new AttributeDefImpl(reconame,  reconame, AttributeTypeEnum.ARRAY, false);
            attdef.setIsMetadataAttribute(false);
            attdef.setProperties(rAttProps);
           
            // Derived relationships are made read-only and flagged as derived flex attributes.
            if (derived) {
                rAttProps.setEditable(false);
                rAttProps.setDerivedFlexAttribute(true);
            }
            ret.add(attdef);
        } // end for       

        return ret; 
    }
	
	/**
	 * Adds one descriptor per relationship name. Example: 'Similar' with no filter gives
	 * '="Similar" editable optional array 0 struct [...]', whose struct pairs a reference to any
	 * asset with a confidence between 0.0 and 1.0.
	 */
	protected void describeRelationships (IList allRecos, FTValList rval, String prefix, String filter) throws NoSuchFieldException {
		for (int i = 0; allRecos.moveToRow (3, i + 1); i++) {
			allRecos.getValue (ASSETID);
			String reconame = allRecos.getValue (NAME);
			String metaName = prefix + reconame;
			StringBuffer sb = new StringBuffer ();
			sb.append ("=\"");
			sb.append (reconame);
			if (filter == null)
			    sb.append ("\" editable");
			else
			    sb.append ("\" readonly");
			sb.append (" optional array 0 struct [asset=required assetreference anytype,confidence=required float range 0.0 1.0]");
			rval.setValString (metaName, sb.toString ());
		} // end for
	}
	
	/**
	 * Installs the parent's tables first, then each helper table, and creates the attribute
	 * indexes last, after all the helper tables exist.
	 */
	public void install (java.util.Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException {
		super.install (schema, uploadDir, aclList, bTrack);
		attrIndex.install (aclList);
		attrMap.install (aclList);
		relMap.install (aclList);
		extension.install (aclList);
		createAllIndexes ();
	} // end install

	/**
	 * Tears down in roughly the reverse order of install and tries every step even when an earlier
	 * one fails. Failures from the indexes, the extension, the attribute index and the parent are
	 * caught, and the last one seen is rethrown at the end with its errno. relMap and attrMap
	 * aren't wrapped, so an exception from either stops the sequence at once.
	 */
	public void deinstall () throws AssetException {
		AssetException ae = null;
		int errno = 0;
		try {
			deleteAllIndexes ();
		} // end try
		catch (AssetException e) {
			ae = e;
			errno = csHandle.GetErrno ();
		} // end catch
		try {
			extension.deinstall ();
		} // end try
		catch (AssetException e) {
			ae = e;
			errno = csHandle.GetErrno ();
		} // end catch
		relMap.deinstall ();
		attrMap.deinstall ();
		try {
			attrIndex.deinstall ();
		} // end try
		catch (AssetException e) {
			ae = e;
			errno = csHandle.GetErrno ();
		} // end catch.
		try {
			super.deinstall ();
		} // end try
		catch (AssetException e) {
			ae = e;
			errno = csHandle.GetErrno ();
		} // end catch
		if (ae != null) {
			csHandle.SetErrno (errno);
			throw ae;
		} // end if
	} // end deinstall

	public String getAttributeAssetType () {
		return attributeType;
	} // end getAttributeAssetType

	public String getFilterType () {
		return filterType;
	} // end getFilterType
	
	/**
	 * Acts only on filters of this family's filter type; filters of any other type are ignored.
	 */
	public void createFilter (String filterAssetType, String filterID) throws AssetException {
		if (filterType != null && filterType.equals(filterAssetType))
		    attrIndex.createFilter (filterID);
	} // end createFilter
	
	public void deleteFilter (String filterAssetType, String filterID) throws AssetException {
		if (filterType != null && filterType.equals(filterAssetType))
		    attrIndex.deleteFilter (filterID);
	} // end deleteFilter

	/**
	 * Ignores attributes of other types; attributeAssetType must not be null, because compareTo is
	 * called on it.
	 */
	public void createAttribute (String attributeAssetType, String attributeID) throws AssetException {
		if (attributeAssetType.compareTo (attributeType) != 0)
			return;
		attrIndex.createAttribute (attributeID);
	}
		
	/**
	 * Removes the attribute from both the index and the map; a failure in the first doesn't stop
	 * the second, and neither failure reaches the caller.
	 */
	public void deleteAttribute (String attributeAssetType, String attributeID) {
		if (attributeAssetType.compareTo (attributeType) != 0)
			return;
		try {
			attrIndex.deleteAttribute (attributeID);
		}
		catch (AssetException e) {}
		try {
			attrMap.deleteAttribute (attributeID);
		}
		catch (AssetException e) {}
	}
		
	/**
	 * Rebuilds one attribute's map rows from the index. All its map rows are removed first; then,
	 * unless the attribute is gone or edited remotely (editing method 1), every asset that the
	 * index lists with it is added back. A deleted or remotely edited attribute therefore ends
	 * with no map rows.
	 */
	public void reassessAttribute (String attributeAssetType, String attributeID) throws AssetException {
		if (attributeAssetType.compareTo (attributeType) != 0)
			return;
		// remove the attribute from the attribute map first.
		attrMap.deleteAllImmediateAttributes (attributeID);
	    IAttributeData ai = attr.getFastData (attributeID);
		if (ai == null)
			// invalid or it has been deleted.
			return;
		if (ai.getEditingMethod () == 1)
			// remote editing
			return;
		IList products = attrIndex.getProductsWithAttribute (attributeID);
		try {
			for (int i = 0; products.moveToRow (3, i + 1); i++) {
				String assetID = products.getValue (ASSETID);
				attrMap.addImmediateAttribute (assetID, attributeID);
			} // end for
		}
		catch (NoSuchFieldException e) {
            csHandle.SetErrno (-13050);
			throw new AssetException ("Missing field");
		}
	}
	
	/**
	 * The index returns null when it can't answer the constraint; the result then falls back to
	 * every asset of the site in assetid order.
	 */
	public IQueryList getAssetList (String site, IQueryList startingAssetList, ISearchState constraint) throws NoSuchFieldException, AssetException {
		// can we push the constraint to the search engine?
		IQueryList result = attrIndex.getAssetList (site, startingAssetList, constraint);
		
		if (result == null) {
			// use traditional algorithm
			result = super.getAssetQueryList (site, "ORDER BY assetid ASC");
		} // end if
		return result;
	} // end getAssetList

	/**
	 * Same fallback as the three-argument form; immediateOnly is passed only to the index.
	 */
	public IQueryList getAssetList (String site, IQueryList startingAssetList, ISearchState constraint, boolean immediateOnly) throws NoSuchFieldException, AssetException {
		// can we push the constraint to the search engine?
		IQueryList result = attrIndex.getAssetList (site, startingAssetList, constraint, immediateOnly);
		
		if (result == null) {
			// use traditional algorithm
		    result = super.getAssetQueryList (site, "ORDER BY assetid ASC");
		} // end if
		return result;
	} // end getAssetList
	
    /**
     * -1 from the index means the constraint couldn't be counted there, so the count of all the
     * site's assets is returned instead.
     */
    public int countAssets (String site, IQueryList startingAssetList, ISearchState constraint) throws NoSuchFieldException, AssetException {
        // can we push the constraint to the search engine?
        int result = attrIndex.countAssets (site, startingAssetList, constraint);
        
        if (result == -1) {
            // use traditional algorithm
		    result = super.countAllAssetList (site);
        } // end if
        return result;
    } // end countAssets

	/**
	 * A foreign attribute type gets an empty assetid/value list instead of an error, so callers
	 * can iterate over the result either way.
	 */
	public IQueryList lookupAttributeValuesByAsset (IQueryList startingAssetList, String attributeAssetType, String attributeAssetID, boolean immediateOnly) throws NoSuchFieldException, AssetException {
		if (! attributeType.equals (attributeAssetType))
			// invalid attribute
			return QueryListFactory.makeList (new DoubleStringList (0, ASSETID, VALUE));
		return attrIndex.lookupAttributeValuesByAsset (startingAssetList, attributeAssetID, immediateOnly);
	}
	
	/**
	 * Same type guard as the overload above, with the site and constraint also passed to the
	 * index.
	 */
	public IQueryList lookupAttributeValuesByAsset (String site, IQueryList startingAssetList, ISearchState constraint, String attributeAssetType, String attributeAssetID, boolean immediateOnly) throws NoSuchFieldException, AssetException {
		if (! attributeType.equals (attributeAssetType))
			// invalid attribute
			return QueryListFactory.makeList (new DoubleStringList (0, ASSETID, VALUE));
		return attrIndex.lookupAttributeValuesByAsset (site, startingAssetList, constraint, attributeAssetID, immediateOnly);
	}
		
	/**
	 * A foreign attribute type counts as zero values.
	 */
	public int countAttributeValuesByAsset (IQueryList startingAssetList, String attributeAssetType, String attributeAssetID, boolean immediateOnly) throws NoSuchFieldException, AssetException {
		if (! attributeType.equals (attributeAssetType))
			// invalid attribute
			return 0;
		return attrIndex.countAttributeValuesByAsset (startingAssetList, attributeAssetID, immediateOnly);
	}
	
	/**
	 * Creates the index of one attribute, but only for this family's attribute type.
	 */
	public void createIndex (String attributeAssetType, String attributeAssetID) throws AssetException {
		if (attributeAssetType.compareTo (attributeType) != 0)
			return;
		attrIndex.createIndex (attributeAssetID);
	}
	
	/**
	 * Drops the index of one attribute, but only for this family's attribute type.
	 */
	public void deleteIndex (String attributeAssetType, String attributeAssetID) throws AssetException {
		if (attributeAssetType.compareTo (attributeType) != 0)
			return;
		attrIndex.deleteIndex (attributeAssetID);
	}

	public IAttributeData[] getAttributes () throws AssetException {
		return attr.getAllAttributeData ();
	}

	public IAttributeData[] getAttributes (String[] ids) throws AssetException {
		return attr.getMultipleFastData (ids);
	}
	
	public String getTemplateType () {
		return templateType;
	}
	
	public String getGroupType () {
		return groupType;
	}
	/**
	 * For each attribute that the caller enabled (as judged by isAttrEnabled with excludeFlag),
	 * asks the index to add its criteria under prefix:attrPrefix+name. The first attribute the
	 * index can't handle makes the whole search fail with false.
	 */
	protected boolean searchAttributes (IList allAttributes, SearchObject so, String prefix, FTValList attributes, boolean excludeFlag, String attrPrefix, String assetPrimaryAlias, String filter) throws NoSuchFieldException, AssetException {
		for (int i = 0; allAttributes.moveToRow (3, i + 1); i++) {
			String attrid = allAttributes.getValue (ASSETID);
			String attrname = allAttributes.getValue (NAME);
			String metaName = attrPrefix + attrname;
			if (ComplexAsset.isAttrEnabled (attributes, excludeFlag, metaName) == true)
				if (!attrIndex.buildSearch (so, attrid, prefix + ":" + metaName, assetPrimaryAlias, filter))
				    return false;		
		} // end for
		return true;
	}
	
	/**
	 * Groups get no criteria here: any enabled group makes the result false, and with none enabled
	 * it is true.
	 */
	protected boolean searchGroups (IList allGroups, SearchObject so, String prefix, FTValList attributes, boolean excludeFlag, String groupPrefix, String assetPrimaryAlias, String filter) throws NoSuchFieldException, AssetException {
		for (int i = 0; allGroups.moveToRow (3, i + 1); i++) {
			allGroups.getValue (ASSETID);
			String groupname = allGroups.getValue (NAME);
			String metaName = groupPrefix + groupname;
			if (ComplexAsset.isAttrEnabled (attributes, excludeFlag, metaName) == true)
				return false;
		} // end for
		return true;
	}
	
	/**
	 * Relationships are treated like groups: any enabled one makes the search impossible.
	 */
	protected boolean searchRelationships (IList allRecos, SearchObject so, String prefix, FTValList attributes, boolean excludeFlag, String recoPrefix, String assetPrimaryAlias, String filter) throws NoSuchFieldException, AssetException {
		for (int i = 0; allRecos.moveToRow (3, i + 1); i++) {
			allRecos.getValue (ASSETID);
			String reconame = allRecos.getValue (NAME);
			String metaName = recoPrefix + reconame;
			if (ComplexAsset.isAttrEnabled (attributes, excludeFlag, metaName) == true)
				return false;
		} // end for
		return true;
	}

	/**
	 * Adds this family's criteria to so and returns false when the requested fields can't all be
	 * searched. Ruleset and Relationships fields are never searchable. Without a subtype, only a
	 * request that doesn't exclude fields succeeds. Otherwise the subtype id restricts the type
	 * column, and the immediate and per-filter attributes, groups and relationships are checked in
	 * turn.
	 */
	public boolean buildSearch (String optionalSubtype, SearchObject so, String assetPrimaryAlias, String prefix, FTValList attributes, boolean excludeFlag) throws AssetException {
		if (super.buildSearch (null, so, assetPrimaryAlias, prefix, attributes, excludeFlag) == false)
			return false;
		if (ComplexAsset.isAttrEnabled (attributes, excludeFlag, "ruleset") == true)
			return false;
		if (ComplexAsset.isAttrEnabled (attributes, excludeFlag, "Relationships") == true)
			return false;
		if (optionalSubtype == null) {
			if (excludeFlag)
				return false;
			return true;
		} // end if
		String stid = getSubtypeID (optionalSubtype);
		// An unknown subtype can't be searched.
		if (stid == null || stid.length () == 0)
		    return false;
        // Example: alias 'p', type column 'deftype' and subtype id 300 add the criterion
        // p.deftype=300.
        so.addCriteria (
            assetPrimaryAlias + DOT +
            typeColumn + EQUALS +
            stid);
		try {
			IList allAttributes = getAttributeInfo (stid);
	        if (!searchAttributes (allAttributes, so, prefix, attributes, excludeFlag, "Attribute_", assetPrimaryAlias, null))
	            return false;
	        IList allGroups = getGroupInfo (stid);
	        if (!searchGroups (allGroups, so, prefix, attributes, excludeFlag, "Group_", assetPrimaryAlias, null))
	            return false;
	        IFilterInfo info = getDerivedInfo (stid);
	        for (Enumeration filters = info.getFilters (); filters.hasMoreElements ();) {
	            String filter = (String)filters.nextElement ();
	            allAttributes = info.getAttributeInfo (filter);
	            // Derived attributes are prefixed with DAttribute_ joined directly to the filter
	            // id, and the filter is passed so the index searches the derived values.
	            if (!searchAttributes (allAttributes, so, prefix, attributes, excludeFlag, "DAttribute_" + filter, assetPrimaryAlias, filter))
	                return false;
	            allGroups = info.getGroupInfo (filter);
                if (!searchGroups (allGroups, so, prefix, attributes, excludeFlag, "DGroup_" + filter, assetPrimaryAlias, filter))
                    return false;
                IList allRelationships = info.getRelationshipInfo (filter);
                if (!searchRelationships (allRelationships, so, prefix, attributes, excludeFlag, "DReco_" + filter, assetPrimaryAlias, filter))
                    return false;
	        } // end for
	        return true;
		} // end try
		catch (NoSuchFieldException e) {
			csHandle.SetErrno (-13050);
			throw new AssetException (e.getMessage ());
		} // end catch
	}
	
	 /**
	  * Example: ids 7 and 9 give 'SELECT id AS assetid, deftype AS typeid FROM T WHERE id IN
	  * (7,9)'. Each id goes through sqlId, so a non-numeric id throws before any query runs.
	  */
	 public IList getAssetTypes (IList idList) throws AssetException, NoSuchFieldException {
            IList x;
            StringBuffer sb = new StringBuffer ();

            // An empty input returns an empty list without querying, which keeps 'IN ()' from ever
            // being sent.
            if (idList.numRows() == 0)
                return new DoubleStringList(0, ASSETID, "typeid");
            for (int i = 0; idList.moveToRow (3,i + 1); i++) {
                if (i > 0)
                    sb.append(COMMA);
                sb.append(sqlId(idList.getValue(ASSETID)));
            } // end for

            x =
                QuerySQL ("SELECT id AS assetid, " +
                typeColumn + " AS typeid FROM " +
                assetPrimaryTableName + _WHERE_ +
                "id" + _IN_LP +
                sb.toString() + RP);        
            return x;
        } // end getAssetTypes
	
	/**
	 * Describes this subtype's fields in inputFields, which is changed in place, or in a new list
	 * when none is given, and then hands that list to the parent. The order is the type column as
	 * a read-only required reference to templateType, the immediate attributes and groups, then
	 * each filter's derived attributes, groups and relationships, and finally the Relationships
	 * struct.
	 */
	public FTValList inspect (String subType, FTValList inputFields, String pubid) throws AssetException {
		FTValList rval;
		if (inputFields == null)
		    rval = new FTValList ();
		else
            rval = inputFields;
		rval.setValString (typeColumn, "readonly required assetreference types [" + templateType + "]");
		String subtypeID = getSubtypeID (subType);
		try {
		    IList allAttributes = getAttributeInfo (subtypeID);
		    describeAttributes (allAttributes, rval, "Attribute_", null);
		    IList allGroups = getGroupInfo (subtypeID);
		    describeGroups (allGroups, rval, "Group_", null);
		    IFilterInfo info = getDerivedInfo (subtypeID);
		    // Derived entries are named DAttribute_, DGroup_ or DReco_ joined to the filter id and
		    // then the name, e.g. 'DAttribute_F1Color', and are all marked readonly because a
		    // filter is passed.
		    for (Enumeration filters = info.getFilters (); filters.hasMoreElements ();) {
		        String filter = (String)filters.nextElement ();
		        allAttributes = info.getAttributeInfo (filter);
		        if (allAttributes != null)
		            describeAttributes (allAttributes, rval, "DAttribute_" + filter, filter);
				allGroups = info.getGroupInfo (filter);
				if (allGroups != null)
				    describeGroups (allGroups, rval, "DGroup_" + filter, filter);
	            IList allRecos = info.getRelationshipInfo (filter);
	            if (allRecos != null) 
	            	describeRelationships (allRecos, rval, "DReco_" + filter, filter);
		    }
		} // end try
		catch (NoSuchFieldException e) {
		    csHandle.SetErrno (-13050);
			throw new AssetException (e.getMessage ());
		} // end catch

		
		// The top-level Relationships field adds an AdvCols relid to each element, which the
		// derived relationship fields leave out.
		rval.setValString ("Relationships", "editable optional array 0 struct [relid=required assetreference types[AdvCols],asset=required assetreference anytype,confidence=required float range 0.0 1.0]");
		rval = super.inspect (subType, rval, pubid);
		
		return rval;
	}
	
	public String getTypeColumn () {
		return typeColumn;
	}
	
	/**
	 * Publish data of the attribute manager is flushed before the parent's.
	 */
	public void publishFlush (IPubSession session, MirrorQueue mq) throws AssetException {
		// clean out the publish attributes
		attr.publishFlush (session, mq);
		super.publishFlush (session, mq);
	} // end publishFlush
		
    /**
     * Adds to assetDeps, after the parent's entries, what a flex asset depends on: each parent
     * group and its filter, each attribute and its filter, assets referenced or embedded in
     * attribute values, the template and its filter dependencies, and each relationship's AdvCols
     * asset, target and filter.
     */
    public void getAssetDependencies(
        com.zalralix.xcelerate.asset.AssetList assetDeps,
        ComplexAsset ca)
        throws AssetException {
        
        super.getAssetDependencies (assetDeps, ca);

        // determine what kind of dependencies -- we can reduce the
        // dep info
        BaseFlexInstance pgi = (BaseFlexInstance)ca;
        String conservative =
            Properties.getProperty (csHandle, "mwb.conservativedependencies");
        String exactDepType;
        // Attributes and the template use the code chosen here. Example: with
        // mwb.conservativedependencies missing or 'true' the code is 'V', and with 'false' or any
        // other value it is 'E'; every other entry here uses 'E', except asset-reference values.
        if (conservative == null)
            exactDepType = "V";
        else if (conservative.equals ("true"))
            exactDepType = "V";
        else
            exactDepType = "E";

        String assetID = pgi.getAssetID ();
        IList attrs = pgi.getAllAttributes ();
        IList rels = pgi.getAllRelationships ();
        IList g2 = pgi.getTotalParentAssetIDs ();

        String aid = pgi.getTemplateAssetID ();
        try {
            int i;

            for (i = 0; g2.moveToRow (3, i + 1); i++) {
                ComplexAsset.addToDepList (
                    csHandle,
                    assetDeps,
                    groupType,
                    g2.getValue (ASSETID),
                    "E");
                String filterID = g2.getValue (DERIVED);
                if (filterID != null && filterID.length () > 0) {
                    ComplexAsset.addToDepList (
                        csHandle,
                        assetDeps,
                        filterType,
                        filterID,
                        "E");
                }
            }

            // add attribute dependencies
            for (i = 0; attrs.moveToRow (3, i + 1); i++) {
                String attrAssetID = attrs.getValue (ASSETID);
                String filterID = attrs.getValue (DERIVED);

                ComplexAsset.addToDepList (
                    csHandle,
                    assetDeps,
                    attributeType,
                    attrAssetID,
                    exactDepType);
                if (filterID != null && filterID.length () > 0) {
                    ComplexAsset.addToDepList (
                        csHandle,
                        assetDeps,
                        filterType,
                        filterID,
                        "E");
                }
                // The attribute may have been deleted since the instance was read, so a null
                // result skips the value dependencies.
                IAttributeData ai = this.attr.getFastData (attrAssetID);
                // attribute could have been deleted -- so watch out.
                if (ai != null) {
                    if (ai.getType () == 8) {
                        // asset references: dependency type comes from the attribute
                        String attrType = ai.getAssetType ();
                        int deptype = ai.getDepType ();
                        String depString;
                        // deptype 0 maps to 'E', 1 to 'G' and 2 to 'V'; any other value falls back
                        // to 'E'.
                        switch (deptype) {
                            case 0 :
                                depString = "E";
                                break;

                            case 1 :
                                depString = "G";
                                break;

                            case 2 :
                                depString = "V";
                                break;

                            default :
                                depString = "E";
                                break;
                        }

                        IList attributeValueList =
                            this.attrIndex.getImmediateAttribute(assetID, attrAssetID);
                        // With no referenced asset type, no value dependencies are added.
                        if (attrType == null || attrType.length () == 0) {
                            // no referenced asset type, nothing to add.
                        } else {
                            for (int j = 0;
                                attributeValueList.moveToRow (3, j + 1);
                                j++) {
                                String val = attributeValueList.getValue (VALUE);
                                ComplexAsset.addToDepList (
                                    csHandle,
                                    assetDeps,
                                    attrType,
                                    val,
                                    depString);
                            } // end for
                        }
                    } else if (ai.getEmbeddedType () == 1) {
                        // recurse to embedded links
                        IListBasic attributeValueList =
                            this.attrIndex.getImmediateAttribute(assetID, attrAssetID);
                        boolean isURL =
                            ai.getType () == 7 || ai.getType () == 9;
                        boolean isBlob = ai.getType () == 9;

                        for (int j = 0;
                            attributeValueList.moveToRow (3, j + 1);
                            j++) {
                            String valString = null;
                            FTVAL val = null;

                            if (isURL) {
                                if (isBlob) {
                                    String valId = attributeValueList.getValue (VALUE);
                                    IListBasic blobData =
                                        this.blobService.readBinaryData (valId, false);
                                    val =
                                        blobData.getFileContents (
                                            "urldata");
                                } else {
                                    val =
                                        attributeValueList.getFileContents (URLVALUE);
                                }
                            } else {
                                valString = attributeValueList.getValue (VALUE);
                            }

                            EmbeddedLink link = null;
                            if (val != null)
                                link = new EmbeddedLink (csHandle, val, false, false);
                            else if (valString != null && valString.length () > 0)
                                link = new EmbeddedLink (csHandle, valString, false);

                            if (link != null)
                                link.GetMirrorDeps (assetDeps);
                        }
                    }
                }
            } // end for

            // An asset without a template adds neither the template nor its filter dependencies.
            if (aid != null && aid.length () != 0) {
                ComplexAsset.addToDepList (
                    csHandle,
                    assetDeps,
                    templateType,
                    aid,
                    exactDepType);
                FilterDependencies fd =
                    new FilterDependencies (csHandle, assetDeps);
                findFilterDependencies (aid, fd);
            }

            // add recommendation dependencies
            for (i = 0; rels.moveToRow (3, i + 1); i++) {
                String relID = rels.getValue (RELATIONSHIPID);
                String filterID = rels.getValue (DERIVED);
                String recoType = rels.getValue (ASSETTYPE);
                String recoID = rels.getValue (ASSETID);

                // NOTE: by puting the intermediate advanced column on the
                // dep list, we insure that if the device is deleted through
                // a derivation chain, then this flex asset is deleted.  most
                // of the time, deleting the advanced column will cause
                // and error while a derived flex asset is in use -- unless
                // a mirror database relationship is lost.
                ComplexAsset.addToDepList (
                    csHandle,
                    assetDeps,
                    "AdvCols",
                    relID,
                    "E");

                ComplexAsset.addToDepList (
                    csHandle,
                    assetDeps,
                    recoType,
                    recoID,
                    "E");

                if (filterID != null && filterID.length () > 0) {
                    ComplexAsset.addToDepList (
                        csHandle,
                        assetDeps,
                        filterType,
                        filterID,
                        "E");
                }
            } // end for
        } // end try
        catch (NoSuchFieldException e) {
            e.printStackTrace ();
            csHandle.SetErrno (-13050);
            throw new AssetException ("Missing field");
        }
	} // end getAssetDependencies

	public IAttributeData getFastAttributeData (String attrID) throws AssetException {
	    return attr.getFastData (attrID);
	}
	
    /**
     * Example: attribute type PAttr, attribute 100, template type PDef, definition 200 and table
     * Product give '_UNIQUEATTR_PAttr_100_PDef_200_Product', so the name is shared by every save
     * under that definition touching that attribute.
     */
    public  String getAttributeExclusionLockName(String attributeID, String  flexDefID){
    	return "_UNIQUEATTR_" + attributeType + "_" + attributeID + "_" + templateType + "_" + flexDefID + "_" +assetPrimaryTableName;
    }
    
    /**
     * Flex types are reported as flex assets that don't allow adding subtypes.
     */
    public IAssetTypeProperties getAssetTypeProperties() throws AssetException {
        IAssetTypeProperties props = new AssetTypeProperties();
        props.setCanAddSubtypes( false);
        props.setIsFlexAsset(true);
        return props;
    }
    
    /**
     * Keeps only the rows whose assettype equals this family's attribute type and returns their
     * ids in a single-column list, counting first so the list is sized exactly. The local variable
     * shadows the field, which is why the test uses this.attributeType. A row whose assettype is
     * null throws.
     */
    protected IList filterAttrList (IList attributeList) throws NoSuchFieldException {
        int i = 0;
        int rcount = 0;
        for (; attributeList.moveToRow (3, i + 1); i++) {
            String attributeType = attributeList.getValue (ASSETTYPE);
            if (attributeType.equals (this.attributeType)) {
                rcount++;
            } // end if
        } // end for
        // now copy the relevant into a new array.
        SingleStringList ssl = new SingleStringList (rcount, ASSETID);
        i = 0;
        rcount = 0;
        for (; attributeList.moveToRow (3, i + 1); i++) {
            String attributeType = attributeList.getValue (ASSETTYPE);
            if (attributeType.equals (this.attributeType)) {
                String attrid = attributeList.getValue (ASSETID);
                ssl.setRow (rcount, attrid);
                rcount++;
            } // end if
        } // end for
        return ssl;
    } // end filterAttrList

    /**
     * Removes the index entries for every attribute that the map records for the asset, so it has
     * to run while the map rows still exist.
     */
    protected void deleteAllIndexes (String assetID) throws AssetException {
        if (! AttributeIndex.isSearchEngineInstalled())
            return;
        // get all attribute ids.
        IList attributeList = attrMap.getCompleteAttributes (assetID);
        try {
            attrIndex.removeIndex (assetID, attributeList);
        } // end try
        catch (NoSuchFieldException e) {
            csHandle.SetErrno (-13050);
            throw new AssetException (e.getMessage ());
        } // end catch
    } // end deleteAllIndexes

    /**
     * Batch form over a map of asset ids; the same rule applies, and the map rows must not be
     * cleared yet.
     */
    protected void deleteAllIndexes (Map assetIDs) throws AssetException {
        if (! AttributeIndex.isSearchEngineInstalled())
            return;
        // get all attribute ids.
        IList attributeList = attrMap.getCompleteAttributes (assetIDs);
        try {
            attrIndex.removeIndex (attributeList);
        } // end try
        catch (NoSuchFieldException e) {
            csHandle.SetErrno (-13050);
            throw new AssetException (e.getMessage ());
        } // end catch
    } // end deleteAllIndexes

    /**
     * Clears native index values, then clears by externalID each mapped attribute that is
     * external, and finally removes the asset's map rows. The map is read before that last step
     * because it lists which external attributes need clearing. With no external attributes at
     * all, the map isn't read.
     */
    protected void deleteAllImmediateAttributes (String assetID, String externalID) throws AssetException {
        // for all non-external attributes -- delete the index
        this.attrIndex.clearImmediateNativeAttributes (assetID);
        // now for all -- clear.
        IList externalAttrs =
            this.attr.getAllExternalAttributeAssets().getResults();
        Set ht = new HashSet ();
        try {
            int i;

            for (i = 0; externalAttrs.moveToRow (3, i + 1); i++) {
                String x = externalAttrs.getValue (ASSETID);
                ht.add (x);
            } // end for
            i = 0;
            if (ht.size() > 0) {

                IList attributeList = this.attrMap.getImmediateAttributes (assetID);
                while (attributeList.moveToRow (3, i + 1)) {
                    String attributeId = attributeList.getValue (ASSETID);
                    if (ht.contains (attributeId))
                        this.attrIndex.clearImmediateExternalAttribute (
                            assetID,
                            attributeId,
                            externalID);
                    i++;
                } // end while
            } // end if
        } // end try
        catch (NoSuchFieldException e1) {
            csHandle.SetErrno (-13050);
            throw new AssetException ("Wrong fields back from getAttributes");
        } // end catch
        this.attrMap.deleteAllImmediateAttributesForAsset (assetID);
    } // end deleteAllImmediateAttributes

    /**
     * A foreign attribute type gets an empty ValueList instead of an error.
     */
    public IQueryList lookupAttributeValues (
        String site,
        IQueryList startingAssetList,
        ISearchState constraint,
        String attributeAssetType,
        String attributeAssetID,
        boolean immediateOnly)
        throws AssetException, NoSuchFieldException {

        if (!attributeType.equals (attributeAssetType))
            // invalid attribute
            return QueryListFactory.makeList (new ValueList (0));

        return attrIndex.lookupAttributeValues (
            site,
            startingAssetList,
            constraint,
            attributeAssetID,
            immediateOnly);
    } // end lookupAttributeValues

    /**
     * Rows for other attribute types are dropped by filterAttrList before the index sees the list.
     */
    public IQueryList lookupMultipleAttributeValues (
        String site,
        IQueryList startingAssetList,
        ISearchState constraint,
        IList attributeList,
        boolean immediateOnly)
        throws NoSuchFieldException, AssetException {
        return attrIndex.lookupMultipleAttributeValues (
            site,
            startingAssetList,
            constraint,
            filterAttrList (attributeList),
            immediateOnly);
    } // end lookupMultipleAttributeValues

    public IQueryList lookupMultipleAttributeValuesByAsset (
        String site,
        IQueryList startingAssetList,
        ISearchState constraint,
        IList attributeList,
        boolean immediateOnly)
        throws NoSuchFieldException, AssetException {
        return attrIndex.lookupMultipleAttributeValuesByAsset (
            site,
            startingAssetList,
            constraint,
            filterAttrList (attributeList),
            immediateOnly);
    } // end lookupMultipleAttributeValuesByAsset

    /**
     * A foreign attribute type counts as zero.
     */
    public int countAttributeValues (
        String site,
        IQueryList startingAssetList,
        ISearchState constraint,
        String attributeAssetType,
        String attributeAssetID,
        boolean immediateOnly)
        throws AssetException, NoSuchFieldException {

        if (!attributeType.equals (attributeAssetType))
            // invalid attribute
            return 0;

        return attrIndex.countAttributeValues (
            site,
            startingAssetList,
            constraint,
            attributeAssetID,
            immediateOnly);
    } // end countAttributeValues

    /**
     * Order matters: parents are cleared and the parent rows deleted, then the indexes are dropped
     * while attrMap still lists each asset's attributes, and only then are the extension, map,
     * index and relationship rows removed.
     */
    public void deleteassetsNoLocks(Map assetids)
        throws AssetException {

        // delete all parents
        pgMgr.clearImmediateParents(assetPrimaryTableName, assetids);

		super.deleteassetsNoLocks (assetids);
		
		deleteAllIndexes (assetids);
		
		// get rid of ruleset info.
		extension.deleteOwners(assetids);
		// get rid of attributes.
		attrMap.deleteOwners(assetids);
		attrIndex.deleteOwners(assetids);
		relMap.deleteOwners(assetids);
	}
    
    /**
     * Merges the parent's authorisation parents with group parents from pgMgr, keeping one row for
     * each (asset, parent id) pair. When both sources name the same parent, the type from the
     * first source is kept. Example: asset 5 with parent 9 from the parent class and group parent
     * 9 from pgMgr gives one row with the first type. The row order follows the Hashtables.
     */
    public IList getAuthParents (String assetids[]) throws AssetException {
        IList x = super.getAuthParents (assetids);
        // remove duplicates and add group parents
        Hashtable parentHash = new Hashtable ();
        int rowCount = 0;
        try {
            for (int i = 0; x.moveToRow (3, i + 1); i++) {
                String assetid = x.getValue (ASSETID);
                String parenttype = x.getValue (PARENTTYPE);
                String parentid = x.getValue (PARENTID);
                Hashtable ht = (Hashtable)parentHash.get (assetid);
                if (ht == null) {
                    ht = new Hashtable ();
                    parentHash.put (assetid, ht);
                } // end if
                if (ht.get (parentid) == null) {
                    ht.put (parentid, parenttype);
                    // Only new pairs are counted, so rowCount ends equal to the number of rows
                    // written to the TripleStringList below.
                    rowCount++;
                } // end if
            } // end for
            
            // get the group parents -- REVIEW: if we ever have filter
            // parents -- we're going to have to fix this
            SingleStringList ssl = new SingleStringList (assetids.length, ASSETID);
            for (int i = 0; i < assetids.length; i++)
                ssl.setRow (i, assetids[i]);
            x = pgMgr.getImmediateParents(
                    assetPrimaryTableName,
                    ssl);
            for (int i = 0; x.moveToRow (3, i + 1); i++) {
                String assetid = x.getValue (ASSETID);
                String parentid = x.getValue (PARENTID);
                Hashtable ht = (Hashtable) parentHash.get (assetid);
                if (ht == null) {
                    ht = new Hashtable ();
                    parentHash.put (assetid, ht);
                } // end if
                if (ht.get (parentid) == null) {
                    ht.put (parentid, groupType);
                    rowCount++;
                } // end if
            } // end for
            TripleStringList tsl = new TripleStringList (rowCount, ASSETID, PARENTTYPE, PARENTID);
            int i = 0;
            for (Enumeration keys = parentHash.keys (); keys.hasMoreElements ();) {
                String assetid = (String)keys.nextElement ();
                Hashtable ht = (Hashtable)parentHash.get (assetid);
                
                for (Enumeration innerKeys = ht.keys (); innerKeys.hasMoreElements ();) {
                    String parentid = (String)innerKeys.nextElement ();
                    String parenttype = (String)ht.get (parentid);
                    
                    tsl.setRow (i++, assetid, parenttype, parentid);
                } // end for
            } // end for
            return tsl;
        } // end try
        catch (NoSuchFieldException e) {
            e.printStackTrace ();
            csHandle.SetErrno (-13050);
            throw new AssetException (e.getMessage ());
        } // end catch
    } // end getAuthParents

	/**
	 * Returns false for a foreign attribute type without consulting the index.
	 */
	public boolean checkAnyAttributeValues (String attributeType, String attributeID) throws AssetException {
		if (! this.attributeType.equals (attributeType)) {
			return false;
		} // end if
		return attrIndex.checkAnyAttributeValues (attributeID);
	} // end checkAnyAttributeValues

	
	/**
	 * Joins the primary table to the template table to find the name of the asset's template.
	 * Example: asset '42' gives 'SELECT PDef.name FROM T,PDef WHERE T.deftype=PDef.id AND
	 * T.id=42'. It returns null when the asset isn't found or has no matching template row.
	 */
	public String getSubtypeOfAsset (String assetID) throws AssetException {
		IList x = QuerySQL (
            SELECT_ +
            templateType + DOT +
            NAME + _FROM_ +
            assetPrimaryTableName + COMMA +
            templateType + _WHERE_ +
            assetPrimaryTableName + DOT +
            typeColumn + EQUALS +
            templateType + DOT +
            "id" + _AND_ +
            assetPrimaryTableName + DOT +
            "id" + EQUALS +
            sqlId (assetID),
            templateType);
		try {
		    if (! x.hasData ())
		        return null;
		    return x.getValue (NAME);
		} // end try
		catch (NoSuchFieldException e) {
			e.printStackTrace ();
			csHandle.SetErrno (-13050);
			throw new AssetException (e.getMessage (), false);
		} // end catch
	} // end getSubtypeOfAsset

	 /**
	  * Queries the definitions in batches so that each id list stays short, then merges the
	  * batches into one assetid/parentid list sized to the total row count. Example: 450 ids give
	  * three calls of 200, 200 and 50. An empty array makes no call and returns an empty list.
	  */
	 protected IList getDefinitions(String[] assetids) throws AssetException{
		 
		 	Vector v = new Vector();
	        int count = 0;
	        StringBuffer sb = new StringBuffer();
	        int numRows=0;
	        // query the definitions in batches of 200 ids
	        for (int i = 0; i < assetids.length;) {
	            // The batch is sent before the 201st id is added, so no call ever gets more than
	            // 200 ids.
	            if (count == 200) {
	                IList x = getDefinitions(sb.toString());
	                numRows += x.numRows();
	                v.addElement(x);
	                count = 0;
	                sb = new StringBuffer();
	            } // end if
	            if (count > 0)
	                sb.append(",");
	            sb.append(sqlId(assetids[i++]));
	            count++;
	        } // end for

	        if (count > 0) {
	            IList x = getDefinitions(sb.toString());
	            numRows += x.numRows();
	            v.addElement(x);
	        } // end if
	        DoubleStringList dsl =
	            new DoubleStringList(numRows, ASSETID, PARENTID);
	        numRows = 0;
	        for (int i = 0; i < v.size();) {
	            IList x = (IList) v.elementAt(i++);
	            try {
	                if (x.hasData()) {
	                    for (int j = 0; x.moveToRow (3, j + 1); j++) {
	                        String assetID = x.getValue (ASSETID);
	                        String parentID = x.getValue (PARENTID);
	                        dsl.setRow(numRows++, assetID, parentID);
	                    } // end for
	                } // end if
	            } // end try
	            catch (NoSuchFieldException e) {
	                e.printStackTrace();
	                csHandle.SetErrno (-13050);
	                throw new AssetException (e.getMessage ());
	            } // end catch
	        } // end for
	        return dsl;
	    } // end getDefinitions

    /**
     * Takes read locks on the template, on every attribute and filter (with exclusion locks for
     * unique attributes), on every parent group and its filter, and on every relationship's
     * filter, AdvCols asset and target.
     */
    protected void getSaveReadLocks (LockTable v, BulkTransactionalAssetInstance instance)
        throws AssetException {
        BaseFlexInstance prodInst = (BaseFlexInstance)instance;
        String templateAssetID = prodInst.getTemplateAssetID ();

        addLock (v, templateType, templateAssetID);
        try {
            getAttributeLockKeys(v, prodInst.getAllAttributes(), templateAssetID);
            getParentLockKeys(v, prodInst.getTotalParentAssetIDs());
            getRelationshipLockKeys(v, prodInst.getAllRelationships());
        } // end try
        catch (NoSuchFieldException e) {
            e.printStackTrace ();
            csHandle.SetErrno (-13050);
            throw new AssetException (e.getMessage ());
        } // end catch

    } // end getSaveReadLocks

    /**
     * Logs a dependency on the template and on each attribute that the map records for the asset;
     * Render.ShouldTrackDependents decides whether they are really logged. Assets that aren't flex
     * instances are ignored.
     */
    public void trackDependencies (ICS ics, int dependencyType, ComplexAsset asset) throws AssetException {
        if (asset instanceof BaseFlexInstance) {
            BaseFlexInstance flexAsset = (BaseFlexInstance)asset;
            boolean needsDeps = Render.ShouldTrackDependents (csHandle, dependencyType);
            logDependency (needsDeps, templateType, flexAsset.getTemplateAssetID (), dependencyType);
        	IList attributes = attrMap.getImmediateAttributes (asset.get ("id"));
        	// l advances inside the try, after the dependency is logged.
        	for (int l = 0; attributes.moveToRow (3,l + 1);) {
				String	attributeID = null;
                try {
                    attributeID = attributes.getValue (ASSETID);
                    logDependency (needsDeps, attributeType, attributeID, dependencyType);
                    l++;
                } // end try
                catch (NoSuchFieldException e) {
                    throw new AssetException (e);
                } // end catch
            } // end for
        } // end if
    } // end trackDependencies

    /**
     * Fills a batch of instances with few queries: one call each for native attribute values,
     * attribute membership, parents and relationships across all ids, then a per-instance pass
     * that attaches them. Dependencies on templates and attributes are logged only for reads that
     * aren't local and that Render says need tracking.
     */
    protected void readLocalData(
        BulkTransactionalAssetInstance[] ai,
        boolean localRead,
		int deptype, int lazy)
        throws AssetException {

        boolean needsDeps = !localRead && Render.ShouldTrackDependents (csHandle, deptype);
        BaseFlexInstance prodInsts[] = new BaseFlexInstance[ai.length];
        String assetIDs[] = new String[ai.length];
        int i;
        for (i = 0; i < ai.length; i++) {
            BaseFlexInstance prodInst = (BaseFlexInstance)ai[i];
            prodInsts[i] = prodInst;
            assetIDs[i] = prodInst.getAssetID ();
            logDependency (needsDeps, templateType, prodInst.getTemplateAssetID (), deptype);
        } // end for

        // hash all the external attributes --
        // this tells us which are native and which are not.
        try {
            IList extAttributeList =
                this.attr.getAllExternalAttributeAssets().getResults();
            // Keys equal values, so contains below tells whether an attribute is external.
            Hashtable extHash = new Hashtable ();
            for (i = 0; extAttributeList.moveToRow (3, i + 1); i++) {
                String attr = extAttributeList.getValue (ASSETID);
                extHash.put (attr, attr);
            } // end for

            AssetRList nativeList =
                this.attrIndex.getImmediateNativeAttributesMultipleAssets(assetIDs);
            AssetRList attributeList =
                this.attrMap.getImmediateAttributesMultipleAssets(assetIDs);
            AssetRList parentList =
                this.pgMgr.getImmediateParentsByFilterMultipleAssets (
                    assetPrimaryTableName,
                    assetIDs);

            AssetRList relationshipsList =
                this.relMap.getMultipleAssets(assetIDs);

            // now for each of the products -- add them in.
            Hashtable externalAttributeValues = new Hashtable ();

            i = 0;
            while (i < prodInsts.length) {
                BaseFlexInstance prodInst = prodInsts[i++];
                String assetID = prodInst.getAssetID ();
                IListBasic nativeAttributes =
                    nativeList.getList(assetID);

                prodInst.setNativeAttributes (
                    csHandle,
                    nativeAttributes,
                    this.blobService,
                    lazy == 2 || lazy == 3);


                IListBasic attributes =
                    attributeList.getList(assetID);
                for (int l = 0; attributes.moveToRow (3, l + 1); l++) {
                    String attributeID = attributes.getValue (ASSETID);
                    logDependency (needsDeps, attributeType, attributeID, deptype);
                    // External attribute values are fetched once per attribute for all assetIDs
                    // and cached in externalAttributeValues, so a later instance with the same
                    // attribute reuses that list. Native attributes aren't set here because
                    // setNativeAttributes already received them.
                    if (extHash.contains (attributeID)) {
                        AssetRList listForExternalAttribute =
                            (AssetRList) externalAttributeValues.get(
                                attributeID);
                        if (listForExternalAttribute == null) {
                            listForExternalAttribute =
                                this.attrIndex.getImmediateAttributeMultipleAssets(assetIDs, attributeID);
                            externalAttributeValues.put(
                                attributeID,
                                listForExternalAttribute);
                        } // end if
                        prodInst.setAttribute(
                            attributeID,
                            listForExternalAttribute.getList(assetID));
                    } // end if
                } // end for

                IListBasic parents =
                    parentList.getList(assetID);
                for (int l = 0; parents.moveToRow (3, l + 1); l++) {
                    String parentID = parents.getValue (ASSETID);
                    String filterID = parents.getValue (DERIVED);
                    // An empty filter id is stored as null, so an instance sees no difference
                    // between an empty filter and a missing one.
                    if (filterID != null && filterID.length () == 0)
                        filterID = null;
                    prodInst.addParentAssetID(filterID, parentID);
                } // end for

                IListBasic relationships =
                    relationshipsList.getList(assetID);
                for (int l = 0; relationships.moveToRow (3, l + 1); l++) {
                    String relID = relationships.getValue (RELATIONSHIPID);
                    String recoType = relationships.getValue (ASSETTYPE);
                    String recoID = relationships.getValue (ASSETID);
                    String filterID = relationships.getValue (DERIVED);
                    if (filterID != null && filterID.length () == 0)
                        filterID = null;
                    // Example: '0.5' becomes 0.5.
                    double confidence =
                        Double.valueOf (relationships.getValue (CONFIDENCE)).doubleValue ();
                    prodInst.addRelationship (
                        filterID,
                        relID,
                        recoType,
                        recoID,
                        confidence);
                } // end for
            } // end while
        } // end try
        catch (NoSuchFieldException e) {
            e.printStackTrace ();
            csHandle.SetErrno (-13050);
            throw new AssetException (e.getMessage (), false);
        } // end catch
    } // end readLocalData
    
    /**
     * Returns the distinct ids of assets whose status isn't 'VO' and whose template is in tlist,
     * or that have any template when tlist is null or empty. With a site, an asset must also be
     * linked in AssetPublication to that pubid or to pubid 0. Example: site '3' and templates 12
     * and 34 end with '(AssetPublication.pubid=3 OR AssetPublication.pubid=0) AND T.status<>'VO'
     * AND T.deftype IN (12,34)'.
     */
    public IList getTypedAssets (String site, IList tlist) throws AssetException, NoSuchFieldException {
        
        // assets of the given templates, limited to the site when one is given
          StringBuffer sb = new StringBuffer ();
          if ( null == site )
              sb.append ( SELECT_DISTINCT_ + "id" + _AS_QASSETIDQ_FROM_ +
                      assetPrimaryTableName + _WHERE_);
          else 
              sb.append ( SELECT_DISTINCT_ + assetPrimaryTableName + DOT + "id" +
                      _AS_QASSETIDQ_FROM_ + assetPrimaryTableName + COMMA +
                          "AssetPublication" + _WHERE_ + "AssetPublication" + DOT + ASSETID + EQUALS + assetPrimaryTableName + DOT + "id" +
                      _AND_LP + "AssetPublication" + DOT + "pubid" + EQUALS + sqlId (site) + _OR_ + 
                          "AssetPublication" + DOT + "pubid" + EQUALSZERORP_AND_);

            sb.append(assetPrimaryTableName + DOT + "status" + LTGT + quoteSQLString("VO") + _AND_);
            
          if (tlist !=null && tlist.hasData()) {
            sb.append (assetPrimaryTableName);
            sb.append(DOT);
            sb.append(typeColumn);
            sb.append(_IN_LP);
            boolean firstTime = true;
            for (int i = 0;tlist.moveToRow (3,i + 1); i++) {
                String templID = tlist.getValue (ASSETID);
                if (firstTime)
                    firstTime = false;
                else
                    sb.append(COMMA);
                sb.append(sqlId(templID));
            } // end for
            sb.append(')');
          }
          else {
              sb.append (assetPrimaryTableName + DOT + typeColumn + _IS_NOT_NULL);
          }
          
            IList x = QuerySQL (sb.toString ());
            return x;
    } // end getTypedAssets

    // column aliases and ordering for the sorted list
    private static String _AS_QASSETIDQCOMMA = " AS assetid,";
    /**
     * ORDER BY 2 sorts by the second selected column, which is the name.
     */
    private static String _ORDER_BY_2_ASC = " ORDER BY 2 ASC";
    private static String _AS_QNAMEQ_FROM_ = " AS name FROM ";
    
    /**
     * Same query as getTypedAssets, with the name selected as the second column and the rows
     * sorted by it.
     */
    public IList getSortedTypedAssets (String site, IList tlist) throws AssetException, NoSuchFieldException {
        
        // assets of the given templates, limited to the site when one is given, sorted by name
          StringBuffer sb = new StringBuffer ();
          if ( null == site )
              sb.append ( SELECT_DISTINCT_ + "id" + _AS_QASSETIDQCOMMA + NAME +
                      _AS_QNAMEQ_FROM_ + assetPrimaryTableName + _WHERE_);
          else 
              sb.append ( SELECT_DISTINCT_ + assetPrimaryTableName + DOT + "id" +
                      _AS_QASSETIDQCOMMA + NAME + _AS_QNAMEQ_FROM_ + assetPrimaryTableName + COMMA +
                          "AssetPublication" + _WHERE_ + "AssetPublication" + DOT + ASSETID + EQUALS + assetPrimaryTableName + DOT + "id" +
                      _AND_LP + "AssetPublication" + DOT + "pubid" + EQUALS + sqlId (site) + _OR_ + 
                          "AssetPublication" + DOT + "pubid" + EQUALSZERORP_AND_);

            sb.append(assetPrimaryTableName + DOT + "status" + LTGT + quoteSQLString("VO") + _AND_);
            
          if (tlist !=null && tlist.hasData()) {
            sb.append (assetPrimaryTableName);
            sb.append(DOT);
            sb.append(typeColumn);
            sb.append(_IN_LP);
            boolean firstTime = true;
            for (int i = 0;tlist.moveToRow (3,i + 1); i++) {
                String templID = tlist.getValue (ASSETID);
                if (firstTime)
                    firstTime = false;
                else
                    sb.append(COMMA);
                sb.append(sqlId(templID));
            } // end for
            sb.append(')');
          }
          else {
              sb.append (assetPrimaryTableName + DOT + typeColumn + _IS_NOT_NULL);
          }
          sb.append(_ORDER_BY_2_ASC);
          
            IList x = QuerySQL (sb.toString ());
            return x;
    } // end getSortedTypedAssets
    
    /**
     * Adds to referringAssets the ids of this type's assets that point at the given asset. For an
     * AdvCols asset that means relationships through it; for a template, the assets of that
     * template whose status isn't 'VO'; then relationship targets, native indexed references,
     * references from external attributes, and finally the parent's referrers.
     */
    public void listAssetReferers (
        String assetType, String assetID,
        FTValList referringAssets) throws AssetException {
    		
    	if (assetType.compareTo("AdvCols")==0) {
    		this.relMap.addRelationship (referringAssets, assetID);
    	} // end if
    	if (assetType.compareTo(templateType)==0) {
    		AddRows (
    			referringAssets, SELECT_ +
    			"id" + _FROM_ +
    			assetPrimaryTableName + _WHERE_ +
    			typeColumn + EQUALS +
    			sqlId (assetID) + _AND_ +
    			"status" +
    			" <> " + quoteSQLString("VO"));
    	} // end if
		
		// now check for relationships and indexed references.
		this.relMap.addAssetRef (referringAssets, assetType, assetID);
		this.attrIndex.addNativeReferences (referringAssets, assetType, assetID);
		
		IList attrList = this.attr.getAllExternalAttributeAssets().getResults();
		
		
		try {
            for (int i = 0; attrList.moveToRow (3, i + 1) ; i++) {
        		String attrID = attrList.getValue (ASSETID);
    			this.attrIndex.addReference (referringAssets, attrID, assetType, assetID);
    		}
        } // end try
        catch (NoSuchFieldException e) {
            e.printStackTrace ();
            csHandle.SetErrno (-13050);
            throw new AssetException ("Missing field: " + e.getMessage (), false);
        }
		
		// Errno -500 left over from these lookups is cleared before the parent runs.
		if (csHandle.GetErrno () == -500)
			// no such product exists -- its ok.
			csHandle.ClearErrno ();
		
		super.listAssetReferers (assetType, assetID, referringAssets);
	} // end listAssetReferers


	/**
	 * Batch form of listAssetReferers, driven by a table from asset id to asset type. Ids are
	 * gathered into comma lists of up to 100 per kind (AdvCols ids, template ids, and every id for
	 * references); each list is sent to its add method when full and once more after the loop.
	 */
	public void getAssetsReferringToAssets (Hashtable assets, FTValList referringAssets) throws AssetException {
        try {
            int countAC = 0;
            int countTemp = 0;
            int countRefs = 0;
            IList attrList = this.attr.getAllExternalAttributeAssets().getResults();
            StringBuffer sbAC = new StringBuffer ();
            StringBuffer sbTemp = new StringBuffer ();
            StringBuffer sbRefs = new StringBuffer ();
            
            ArrayList types = new ArrayList();
            ArrayList ids = new ArrayList();
            // collect the ids in batches of 100 per kind of reference
            for (Enumeration keys = assets.keys(); keys.hasMoreElements();) {
            	String assetID = (String)keys.nextElement();
            	String assetType = (String)assets.get (assetID);
            	if ( ids.size()==100 ) {
            		ids.clear();
            		types.clear();
            	}
            	ids.add(assetID);
            	types.add(assetType);
                	
	            if (assetType.equals ("AdvCols")) {
	        		// The list is sent before the 101st id is added, so no query gets more than
	        		// 100 ids; the two blocks below follow the same rule.
	        		if ( countAC == 100 ) {
	                    addACReferrers(referringAssets, sbAC.toString());
	                    countAC =0;
	                    sbAC = new StringBuffer ();
	                }
	                if (countAC > 0)
	                    sbAC.append(COMMA);
	                sbAC.append(sqlId(assetID));
	                countAC++;
	        	} // end if
	        	else if (assetType.equals (templateType)) {
	        		if ( countTemp == 100 ) {
	                    addTempReferrers(referringAssets, sbTemp.toString());
	                    countTemp = 0;
	                    sbTemp = new StringBuffer ();
	                }
	                if (countTemp > 0)
	                    sbTemp.append(COMMA);
	                sbTemp.append(sqlId(assetID));
	                countTemp++;
	        	} // end if
	        	
	        	if ( countRefs == 100 ) {
                    addRefReferrers(referringAssets, sbRefs.toString(), attrList);
                    countRefs = 0;
                    sbRefs = new StringBuffer ();
                }
                if (countRefs > 0)
                    sbRefs.append(COMMA);
                sbRefs.append(sqlId(assetID));
                countRefs++;
            } // end for
            
            // types isn't empty whenever the table had at least one entry, so leftover AdvCols ids
            // are sent then.
            if(types.size()>0) {
            	if( countAC>0 ) addACReferrers(referringAssets, sbAC.toString());
            }
            if ( countTemp>0 ) addTempReferrers(referringAssets, sbTemp.toString());
            if ( countRefs>0 ) addRefReferrers(referringAssets, sbRefs.toString(), attrList);
            
            super.getAssetsReferringToAssets (assets, referringAssets);
        } // end try
        catch (NoSuchFieldException e) {
            e.printStackTrace ();
            csHandle.SetErrno (-13050);
            throw new AssetException ("Missing field: " + e.getMessage (), false);
        }
	} // end getAssetsReferringToAssets
	

	/**
	 * Finds assets of this type whose ruleset row refers to any of the given (type, id) pairs. The
	 * extension builds an inner query, and an outer query over the primary table keeps each id,
	 * with status other than 'VO', for which the inner query has a matching assetid. Each id found
	 * is recorded with the primary table name as its value.
	 */
	protected void addRulesetReferrers (FTValList referringAssets, ArrayList types, ArrayList ids) throws AssetException {
	
		String[] typesArray = new String[types.size()];
		// Both arrays are sized from types, so ids must hold at least as many entries as types.
		String[] idsArray = new String[types.size()];
			
		for( int x=0; x<typesArray.length; x++){
			typesArray[x] = (String)types.get(x);
			idsArray[x] = (String)ids.get(x);
		}
		
		IQuery innerQuery = extension.buildReferenceQuery (typesArray,idsArray);
		
        // The outer alias is numbered from the inner query's getMaxIDCount, and the next number
        // goes to BetterSimpleQuery.
        int tid = innerQuery.getMaxIDCount ();
        CompositeString talias =
            new CompositeString (
                new CompositeStringBuffer ().append ("t").appendReference (tid));

        CompositeString tableName =
            new CompositeString (
                new CompositeStringBuffer ().append (assetPrimaryTableName).append (" ").append (talias));
        CompositeString constraints =
            new CompositeString (
                new CompositeStringBuffer ().append ("status").append (
                    " <> ").append (
                    quoteSQLString ("VO")).append (" AND ").append (
                    innerQuery.getExistsClause (
                        new CompositeString (
                            new CompositeStringBuffer ().append (talias).append (
                                ".").append ("id")),ASSETID)));
        BetterSimpleQuery sq =
            new BetterSimpleQuery (
                false,
                tableName,
                constraints,
                tid + 1);
        sq.addColumn ("id",new CompositeString (new CompositeStringBuffer ().append (
            talias).append (DOT).append ("id")));
        String theQuery =
            sq.getQueryString (new String[] { "id" }, null, null, true);

        IList result = QuerySQL (theQuery, false);
        try {
            for (int i = 0; result.moveToRow (3, i + 1); i++) {
                String assetID = result.getValue ("id");
                referringAssets.setValString (assetID, assetPrimaryTableName);
            } // end for
        } // end try
        catch (NoSuchFieldException e) {
            e.printStackTrace ();
            csHandle.SetErrno (-13050);
            throw new AssetException ("Missing field: " + e.getMessage (), false);
        } // end catch
	} // end addRulesetReferrers

    /**
     * Reference search for a comma list of ids: relationship targets, native indexed references,
     * then each external attribute's references.
     */
    protected void addRefReferrers (FTValList referringAssets, String whereClause, IList attrList) throws AssetException, NoSuchFieldException {
        this.relMap.addAssetRefs (referringAssets, whereClause);
        this.attrIndex.addNativeReferences (referringAssets, whereClause);
        for (int i = 0; attrList.moveToRow (3, i + 1); i++) {
            String attrID = attrList.getValue (ASSETID);
            this.attrIndex.addReferences (referringAssets, attrID, whereClause);
        }        
    } // end addRefReferrers
    
    /**
     * Assets that have a relationship through any of the listed AdvCols ids.
     */
    protected void addACReferrers (FTValList referringAssets, String whereClause) throws AssetException {	
    	this.relMap.addRelationships (referringAssets, whereClause);
    } // end addACReferrers
    
    /**
     * Assets whose template is one of the listed ids, skipping those with status 'VO'; whereClause
     * must be a comma list of ids that were already normalised.
     */
    protected void addTempReferrers (FTValList referringAssets, String whereClause) throws AssetException {	
    	AddRows (referringAssets, SELECT_ +
    							  "id"	+   _FROM_ +
    							  assetPrimaryTableName	+   _WHERE_ +
    							  typeColumn + _IN_LP +
    							  whereClause + RP + _AND_ +
    							  "status" + " <> " +
    							  quoteSQLString("VO"));
    }/* addTempReferrers*/
        



    /**
     * returns AttributeDef for all the attributes. For FlexAssets
     * it includes the type column and derived attributes (if
     * subType is supplied) 
     */
    protected List<AttributeDef> getAttributesDefinitions(String subType) throws AssetException {
        // Starts from the parent's definitions, or from an empty list when that is null; without a
        // subtype nothing is added.
        List<AttributeDef>ret = super.getAttributesDefinitions(subType);// the AttributeDefs from the parent class
        if (null==ret ) {
            ret = new ArrayList<AttributeDef>();
        }
        if (null==subType) {
            return ret;
        }
        // if subtype is supplied get Derived Attributes
        String subtypeID = getSubtypeID( subType);
        // An unknown subtype name is an error here, where buildSearch would simply return false.
        if (null==subtypeID) {
            throw new AssetException("Unknown subtype "+ subType);
        }

        IList attributes = getAttributeInfo( subtypeID);
        try {
            // The order is the type column, the Relationships field, the immediate attributes,
            // then each filter's derived attributes and derived relationships.
            ret.add(_getTypeColumnAttributeDef());
            ret.add(_getRelationshipAttributeDef());
            ret.addAll(_attributeListFromIList(attributes, null, false));

            IFilterInfo info =
                getDerivedInfo(subtypeID);
            for (Enumeration filters = info.getFilters(); filters.hasMoreElements();) {
                String filter = (String)filters.nextElement();
                IList allAttributes =
                    info.getAttributeInfo(filter);
                if (allAttributes != null) {
                    ret.addAll(_attributeListFromIList(allAttributes, filter, true));
                }
                IList dRec = info.getRelationshipInfo( filter);

                if (null!=dRec) {
                    List<AttributeDef> l =
                        _attributeListFromRelationshipsIList(dRec, true);
                    
                    ret.addAll(l);
                }
            }
        } catch (NoSuchFieldException ex) {
            throw new AssetException(ex);
        }
        // A cloned list is returned, so changes by the caller don't reach the definitions built
        // here.
        return cloneAttributeDefList(ret);
    }


     /**
      * Describes typeColumn as a required, read-only metadata reference to templateType, using
      * that asset type's description, or an empty string when the lookup gives no description
      * column.
      */
     private AttributeDef _getTypeColumnAttributeDef() {
        Map assetRefMap = new HashMap ();
        assetRefMap.put(templateType, "");
        AttributeDefProperties props = new AttributeDefProperties();
        props.setAssetRef(assetRefMap);
        FTValList args = new FTValList();
        // look up the template asset type to get its description
        args.setValString("assettype", templateType);

        String desc = "";

        IList list=AssetType.List( csHandle, args, null);

        props.setEditable( false);

            try
            {
                 desc = list.getValue("description");
            }
            catch(NoSuchFieldException e)
            {
                desc = "";
            } //end catch

        
        props.setAssetType(templateType);
        AttributeDef    attdef = new AttributeDefImpl(typeColumn, desc, AttributeTypeEnum.ASSET,true);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;
    }
    
    /**
     * Editable metadata ARRAY of RelationShips structs, each with a relid reference to AdvCols, a
     * reference to an asset of any type and a confidence float from 0.0 to 1.0; zero or more
     * values are allowed, as in the inspect descriptor for Relationships.
     */
    private AttributeDef _getRelationshipAttributeDef() {
        AttributeDef confidenceDef = new AttributeDefImpl("confidence", "", AttributeTypeEnum.FLOAT, true);
        AttributeDefProperties confidenceProps = new AttributeDefProperties();
        confidenceProps.setStartEnum(Double.valueOf("0.0"));
        confidenceProps.setEndEnum(Double.valueOf("1.0"));
        confidenceDef.setProperties(confidenceProps);

        Map assetRefMap = new HashMap();
        assetRefMap.put("AdvCols", "");
        AttributeDefProperties props = new AttributeDefProperties();
        props.setAssetRef(assetRefMap);
        props.setEditable(false);
        AttributeDef relidDef = new AttributeDefImpl("relid", "", AttributeTypeEnum.ASSET, true);
        relidDef.setProperties(props);
        
        
        Map assetRMap = new HashMap ();
        assetRMap.put(AttributeDefProperties.ANYTYPE, "");
        AttributeDefProperties assetProps = new AttributeDefProperties();
        assetProps.setAssetRef(assetRMap);
        assetProps.setEditable(false);
        AttributeDef assetDef = new AttributeDefImpl ("asset", "", AttributeTypeEnum.ASSET, true);
        assetDef.setProperties(assetProps);
        
        Map<String, AttributeDef> rMap = new HashMap<String, AttributeDef>();
        rMap.put("confidence", confidenceDef);
        rMap.put("relid", relidDef);
        rMap.put("asset", assetDef);
        AttributeDef rstructDef = new AttributeDefImpl("RelationShips", AttributeTypeEnum.STRUCT);
        AttributeDefProperties rProps = new AttributeDefProperties();
        rProps.setDataMap(rMap);
        rstructDef.setProperties(rProps);
        
        AttributeDefProperties rAttProps = new AttributeDefProperties();
        rAttProps.setEditable(Boolean.TRUE);
        rAttProps.setMinElementCount(0);
        rAttProps.setDataMap(Collections.<String, AttributeDef>singletonMap(rstructDef.getName(), rstructDef));
        rAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        AttributeDef attdef = new AttributeDefImpl ("Relationships", "", AttributeTypeEnum.ARRAY, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(rAttProps);
        return attdef;
    }
    
     /**
      * Editable metadata string whose enum data holds a single 'rating' entry.
      */
     private AttributeDef _getRulesetAttributeDef(){

        Map <String, String> en = new HashMap<String, String>();
        en.put ("rating", "");
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, en);
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEnumData(enumData);
        props.setEditable(true);
        AttributeDef attdef = new AttributeDefImpl ("ruleset", "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;
    }
    
    /**
     * Editable metadata ARRAY of 'Ruleset Map' structs, each with a required key of size 64 and
     * optional type, value and asset-reference members of size 255.
     */
    private AttributeDef _getRulesetMapAttributeDef(){
        // build the ruleset map definition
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

        AttributeDef assetDef = new AttributeDefImpl ("asset", "", AttributeTypeEnum.ASSETREFERENCE, false);
        AttributeDefProperties assetProps = new AttributeDefProperties();
        assetProps.setSize(255);
        assetDef.setProperties(assetProps);

        Map attMap = new HashMap();
        attMap.put("key", keyDef);
        attMap.put("type", typeDef);
        attMap.put("value", valueDef);
        attMap.put("asset", assetDef);


        AttributeDef structDef = new AttributeDefImpl("Ruleset Map" , AttributeTypeEnum.STRUCT);
        AttributeDefProperties structProps = new AttributeDefProperties();
        structProps.setDataMap(attMap);
        structDef.setProperties(structProps);

        AttributeDefProperties mappingAttProps = new AttributeDefProperties();
        mappingAttProps.setEditable(Boolean.TRUE);
        mappingAttProps.setMinElementCount(0);
        mappingAttProps.setDataMap(Collections.<String, AttributeDef>singletonMap(structDef.getName(), structDef));
        mappingAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        AttributeDef attdef = new AttributeDefImpl ("rulesetmap", "", AttributeTypeEnum.ARRAY, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(mappingAttProps);
        return attdef;
    }
    /**
     * Group parents of the subtype as asset-reference definitions, immediate groups first and then
     * each filter's derived groups, returned as a cloned list.
     */
    public List<AttributeDef>getParentDefs( String subType) throws AssetException{
        List<AttributeDef>ret = new ArrayList< AttributeDef>();
        String subtypeID = getSubtypeID( subType);
        IList allGroups = getGroupInfo( subtypeID);
        ret.addAll(_attributeListFromGroupList(allGroups, false));

        IFilterInfo info =
            getDerivedInfo(subtypeID);
        for (Enumeration filters = info.getFilters(); filters.hasMoreElements();) {
            String filter = (String)filters.nextElement();
            allGroups = info.getGroupInfo(filter);
            if (allGroups != null) {
                ret.addAll(_attributeListFromGroupList(allGroups, true));
            }
        }
        return cloneAttributeDefList(ret);
    }
    
    /**
     * For each group row, reads the name, the description (or the name when that column is
     * missing), and the required and multiple flags, and builds an asset definition limited to
     * groupType and that subtype name, flagged as inherited. Derived groups are read-only. A null
     * or empty list gives an empty result.
     */
    private List<AttributeDef> _attributeListFromGroupList( IList groups, boolean derived)
        throws AssetException {
        List<AttributeDef>ret = new ArrayList< AttributeDef>();
        if (null == groups || !groups.hasData())
            return ret;
        int x = 0;
        // The loop runs numRows times, and the cursor is moved with moveToRow(1, 0) after each row
        // is read.
        while (x < groups.numRows()) {
            try {
                String subTypeName = groups.getValue("name");
                String subTypeDesc = null;
                try {
                    subTypeDesc = groups.getValue("description");
                } catch (NoSuchFieldException ex) {
                    subTypeDesc = subTypeName;
                }
                boolean isRequired = "T".equals(groups.getValue("required"));
                boolean multiple = "T".equals(groups.getValue("multiple"));
                AttributeDef def = new AttributeDefImpl(subTypeName, subTypeDesc, AttributeTypeEnum.ASSET, isRequired);
                Map<String, String> typeSubTypeMap = new HashMap<String, String>();
                typeSubTypeMap.put(groupType, subTypeName);
                AttributeDefProperties attrProperties = new AttributeDefProperties();
                attrProperties.setAssetRef(typeSubTypeMap);

                if (multiple) {
                    attrProperties.setValueCount(AttributeDefProperties.ValueCount.MULTI);
                }
                if (derived) {
                    attrProperties.setEditable(false);
                    attrProperties.setDerivedFlexAttribute(true);
                }

                attrProperties.setInheritedFlexAttribute(true);
                attrProperties.setAssetType(groupType);
                def.setProperties(attrProperties);
                def.setIsMetadataAttribute(false);
                ret.add(def);
            } catch (NoSuchFieldException e) {
                throw new AssetException(e);
            }
            x++;
            groups.moveToRow ( 1, 0);
        }
        return ret;
    }
    
     /**
      * Builds one definition per attribute row: the name, the display text from the
      * cc.attrDisplayStyle column or else the name, the required flag, and the type and properties
      * from _massageAttrData. Derived attributes are read-only, flagged as derived and carry their
      * filter id. derived also tells _getValueData to skip the assettypedef column.
      */
     private List <AttributeDef>_attributeListFromIList( IList attributes, String filterId,
                                              boolean derived)
        throws AssetException, NoSuchFieldException  {
        List<AttributeDef> def = new ArrayList <AttributeDef> ();
        // The display-style property is read before the empty-list check, so it is looked up even
        // when there are no attributes.
        String descColumn =
            Properties.getRequiredProperty(csHandle, "cc.attrDisplayStyle");
        if (null == attributes || !attributes.hasData()) {
            return def;
        }

        int x = 0;
        while (x < attributes.numRows()) {
            // get name, description, 'required' flag
            String name = attributes.getValue("name");
            String descr = attributes.getValue(descColumn); // see what we can find in display field
            if (null == descr || descr.length() == 0) {
                descr = name; // fall back
            }
            boolean isRequired = "T".equals(attributes.getValue("required"));
            // behaviour for static attributes is different from dynamic attributes...
            AttributeDefProperties props = new AttributeDefProperties();
            if (derived) {
                props.setDerivedFlexAttribute(true);
                props.setEditable(false);
                props.setFilterID(filterId);
            }
            ValueData vd = _getValueData(attributes, derived);
            AttributeTypeEnum dataType = _massageAttrData(vd, props);

            AttributeDef atDef = new AttributeDefImpl(name, descr, dataType, isRequired);
            atDef.setIsMetadataAttribute(false);
            atDef.setProperties(props);
            def.add(atDef);
            x++;
            attributes.moveToRow ( 1, 0);
        }
        return def;
    }
    
    /**
     * Maps the attribute's type code to a definition type and fills props: 1 is STRING sized to
     * the maximum searchable length, then 2 INT, 3 FLOAT, 4 MONEY, 5 DATE, 6 LARGE_TEXT, 7 URL
     * with its upload directory, 8 ASSET with dependency type and subtypes, and 9 BLOB. Value
     * count, editing and storage styles, external columns, content type, charset, engines and the
     * attribute id follow for every type.
     */
    private AttributeTypeEnum _massageAttrData(ValueData vd, AttributeDefProperties props) {
      AttributeTypeEnum dataType = null;

       switch(vd.getType())
       {
           case 1: { // string
               dataType = AttributeTypeEnum.STRING;
               int maxLength = com.zalralix.gator.util.Properties.getMaxSearchableSize (csHandle);
               props.setSize(maxLength);
               break;
           }
           case 2: // integer
               dataType = AttributeTypeEnum.INT;
               break;
           case 3: // float
               dataType = AttributeTypeEnum.FLOAT;
               break;
           case 4: // money
               dataType = AttributeTypeEnum.MONEY;
               break;
           case 5: // date
               dataType = AttributeTypeEnum.DATE;
               break;
           case 6: { // large text
               dataType = AttributeTypeEnum.LARGE_TEXT;
               String ccBigText = csHandle.GetProperty("cc.bigtext");
               int begin = ccBigText.indexOf("(");
               // Only a positive parsed length sets the size: 'TEXT(4000)' gives 4000, while
               // 'TEXT(abc)' or a value without '(' leaves the size unset.
               if ( begin > 0) {
                           String len =  ccBigText.substring(begin+1, ccBigText.indexOf(")"));
                           int maxLength = 0;
                           try {
                               maxLength = Integer.parseInt(len);
                           } catch (NumberFormatException ex) {
                               
                           }
                        if ( maxLength > 0)
                            props.setSize(maxLength);
                       }//end if
               props.setAllowEmbeddedLinks(1 == vd.getEmbeddedType());
               break;
           }
           case 7: // file
               dataType = AttributeTypeEnum.URL;
               props.setUploadDir(vd.getUploadDir());
               props.setAllowEmbeddedLinks(1 == vd.getEmbeddedType());
               break;
           case 8: { // asset reference
               dataType = AttributeTypeEnum.ASSET;
               DependencyTypeEnum depType = _getDepType(vd.getDepType())   ;
               props.setDepType(depType);
               props.setAssetType(vd.getAssetType());//assuming there is only one assettype in the asset type map...
               props.getAssetTypeDef().addAll(vd.getAssetTypeDef());
               // Subtypes come from the SubtypeTable of the attribute type for this attribute's
               // id; when that lookup fails, a warning is logged and the definition is kept
               // without subtypes.
               SubtypeTable st = new SubtypeTable (csHandle, attr.getAssetTypeName ());
               try {
                   props.setSubtypes ( Arrays.asList (st.getSubtype (vd.getID ()).getAllSubtypes ()));
               } catch (AssetException e) {
                   log.warn(e);
               } // end catch
               break;
           }
           case 9: // blob
               dataType = AttributeTypeEnum.BLOB;
               props.setAllowEmbeddedLinks(1 == vd.getEmbeddedType());
               break;
            // Any other type code fails the assertion when assertions are enabled, and otherwise
            // leaves the type null.
            default:
               assert (false): "Unknown type "+vd.getType();
               break;
       }
       AttributeDefProperties.ValueCount  vcount = _getValueCount(vd.getValueMethod());
       props.setValueCount(vcount);
        props.setEditingStyple(_getEditingStyle(vd.getEditingMethod()));
        props.setStorageStyle(_getStorageStyle(vd.getStorageMethod()));
        String extId = vd.getExternalProductIDColumn();
        if (null != extId && extId.length() > 0) {
            props.setExternalId(extId);
        }
        String extTable = vd.getExternalTable();
        if (null != extTable && extTable.length() > 0) {
            props.setExternalTable(extTable);
        }
        String extCol = vd.getExternalColumn();
        if (null != extCol && extCol.length() > 0) {
            props.setExternalCol(extCol);
        }
        
        props.setContentType(vd.getContentType());
        props.setCharset(vd.getCharsetName());
        props.setSearchEngineName(vd.getEngineName());
        props.setConvertEngine(vd.getSearchConverter());
        props.setAttributeId(Long.valueOf(vd.getID()));
       return dataType;
   }
    
    /**
     * 0 maps to LOCAL and 1 to REMOTE; any other value returns null once the assertion is passed.
     */
    private String _getStorageStyle(int storageMethod) {
        if (0 == storageMethod)
                return  "LOCAL";
       if (1 == storageMethod)
               return  "REMOTE";
       assert (false): "Unknown storage method " + storageMethod;
       return null;
   }
    
    /**
     * Same mapping as the storage style: 0 is LOCAL, 1 is REMOTE, anything else null.
     */
    private String _getEditingStyle(int editingMethod) {
        if (0 == editingMethod)
            return "LOCAL";
        if (1 == editingMethod)
            return "REMOTE";
        assert (false): "Unknown editing method " + editingMethod;
        return null;
    }
    
    /**
     * 0 is MULTI, 1 SINGLE, 2 MULTI_ORDERED and 3 SINGLEUNIQUE; other values give null.
     */
    private AttributeDefProperties.ValueCount _getValueCount(int valueMethod) {
        if (valueMethod == 0)
            return AttributeDefProperties.ValueCount.MULTI;
        if (valueMethod == 1)
            return AttributeDefProperties.ValueCount.SINGLE;
        if (valueMethod == 3)
            return AttributeDefProperties.ValueCount.SINGLEUNIQUE;
        if (valueMethod == 2)
            return AttributeDefProperties.ValueCount.MULTI_ORDERED;
        assert (false): "Unknown value count "+ valueMethod;
        return null;    
    }
    
     /**
      * 0 is EXISTS, 1 GREATER, 2 EXACT and -1 NONE; other values give null. The codes match the
      * 'E', 'G' and 'V' letters used in getAssetDependencies.
      */
     private DependencyTypeEnum _getDepType(int depType) {
        if (depType == 0)
            return DependencyTypeEnum.EXISTS;
        if (depType == 2)
            return DependencyTypeEnum.EXACT;
        if (depType == 1)
            return DependencyTypeEnum.GREATER;
        if (depType == -1)
            return DependencyTypeEnum.NONE;
        assert (false): "Unknown dependency type "+ depType;
        return null;    
    }
    
    // when noAssetTypeDef is set, the asset type definition column is not read
    private ValueData _getValueData(IList attributes, boolean noAssetTypeDef) throws NoSuchFieldException {
        // Both branches read the same columns, except that only the second reads assettypedef;
        // passing true means the list doesn't need that column.
        if(noAssetTypeDef)
            return new ValueData(
                          attributes.getValue ("assetid"),
                          attributes.getValue ("type"),
                          attributes.getValue ("externalid"),
                          attributes.getValue ("externaltable"),
                          attributes.getValue ("externalcolumn"),
                          attributes.getValue ("storage"),
                          attributes.getValue ("editing"),
                          attributes.getValue ("valuestyle"),
                          attributes.getValue ("upload"),
                          attributes.getValue ("assettypename"),
                          attributes.getValue ("enginename"),
                          attributes.getValue ("charsetname"),
                          attributes.getValue ("contenttype"),
                          attributes.getValue ("diffmethod"),
                          attributes.getValue ("diffconv"),
                          attributes.getValue ("diffpres"),
                          attributes.getValue ("searchconv"),
                          attributes.getValue ("embedtype"),
                          attributes.getValue ("deptype"));
            else
        
        return new ValueData(
						  attributes.getValue ("assetid"),
                          attributes.getValue ("type"),
                          attributes.getValue ("externalid"),
                          attributes.getValue ("externaltable"),
                          attributes.getValue ("externalcolumn"),
                          attributes.getValue ("storage"),
                          attributes.getValue ("editing"),
                          attributes.getValue ("valuestyle"),
                          attributes.getValue ("upload"),
                          attributes.getValue ("assettypename"),
                          attributes.getValue ("assettypedef"),
                          attributes.getValue ("enginename"),
                          attributes.getValue ("charsetname"),
                          attributes.getValue ("contenttype"),
                          attributes.getValue ("diffmethod"),
                          attributes.getValue ("diffconv"),
                          attributes.getValue ("diffpres"),
                          attributes.getValue ("searchconv"),
                          attributes.getValue ("embedtype"),
                          attributes.getValue ("deptype"));
    }    
}
