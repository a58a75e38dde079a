package com.zalralix.gator.assetset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.SingleStringList;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.common.FilterQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.IGroupableAssetManager;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.xcelerate.publish.Render;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class AssetTypeItem contains the information contained in an asset set
 * that applies to a specific asset type.
 * <p>
 * AssetTypeItems can be singly-linked into a list through their next field.
 */
public class AssetTypeItem {

    /**
     * A pending search state means the assets are not known yet. After a sort, the unsorted
     * original list must also be held.
     */
    public boolean isDeterminedList() {
        if (searchState != null || origSearchState != null)
            return false;
        else if (sortedQuery)
            return origAssetList != null;
        else
            return assetList != null;
    }

    /** Link field, used to construct a list of AssetTypeItem's for a given element var */
    private AssetTypeItem next;
    /** Name of the variable which this AssetTypeItem represents */
    private String name;
    /** If a query is being executed on the users behalf, this parameter holds an IQueryList
	representing its results */
    private IQueryList assetList;
    /** The asset list restricted to the asset id column; built lazily by getList() */
    private IQueryList prunedAssetList;
    /** If assetList is not null, getSortedList() returns a list of assets sorted by ascending ID */
    private IList sortedList;
    /** If assetList is null, this parameter holds an ISearchState, which would have to be
	executed by the client to produce an assetList */
    private ISearchState searchState;
    /** If ordering was applied to the list, this assetList holds the unsorted result list. */
    private IQueryList origAssetList;
    /** Corresponding search state */
    private ISearchState origSearchState;
    /** A sortlist which defines the ordering of assets of a single type within a
     queue slot */
    private SortList sortList;
    /** A ValueSortList which defines the ordering and sorted values of Strings for
     a single type within a queue slot */
    private ValueSortListBase valueSortList;
    /** Index of the next item to withdraw from sortList */
    private int withdrawalIndex;
    /** A Hashtable mapping assetID strings to confidence values */
    private Hashtable confidenceTable;
    /** A Hashtable mapping assetID strings to Integers representing ratings */
    private Hashtable ratingTable;
    /** If true, the confidence table has been filled in */
    private boolean confidenceCalculated;
    /** If true, the user has done a sort of his query */
    private boolean sortedQuery;

    /** Constructs an AssetTypeItem with the appropriate name
     * @param name Name of the element variable */
    public AssetTypeItem(String name) {
	this.name = name;
	assetList = prunedAssetList = null;
	sortedList = null;
	searchState = null;
	origAssetList = null;
	origSearchState = null;
	sortList = null;
	next = null;
	withdrawalIndex = 0;
	valueSortList = null;
	// Both tables are created once and only cleared by the setters, never replaced.
	confidenceTable = new Hashtable();
	ratingTable = new Hashtable();
	confidenceCalculated = false;
	sortedQuery = false;
    }
    /** Get name of the element variable associated with this AssetTypeItem
     * @return the name of the element variable associated with this AssetTypeItem. */
    public String getName() {
	return name;
    }
    /** Get a pointer to the next field in this linked list
     * @return Pointer to the next field in this linked list. */
    public AssetTypeItem getNext() {
	return next;
    }
    /** Set a pointer to the next AssetTypeItem
     * @param next Pointer to the next AssetTypeItem. */
    public void setNext (AssetTypeItem next) {
	this.next = next;
    }
    /** Define the search state describing this item.  Any previously defined
     * asset list is discarded. */
    public void setAll (ISearchState ss) {
        assetList = prunedAssetList = null;
	sortedList = null;
	searchState = ss;
	origAssetList = null;
	origSearchState = null;
	// This is set although no list exists yet, so the list later set from this state is returned
	// by getSortedList() in its own order.
	sortedQuery = true;
	confidenceCalculated = false;
	ratingTable.clear();
	confidenceTable.clear();
    }
    /** Define an unsorted list of assets.
     * @param list The list of assets to be placed into the slot */
    public void setUnsortedList (IQueryList list) {
	searchState = null;
	// The list is also used as the pruned list, so getList() returns it unchanged.
	prunedAssetList = assetList  = list;
	origAssetList = null;
	origSearchState = null;
	sortedList = null;
	sortedQuery = false;
	confidenceCalculated = false;
	ratingTable.clear();
	confidenceTable.clear();
    }
    /**
     * Define a list with confidence values.
     * Do not confuse with setList(list) which is the final step in a sort operation.
     * This is used for an unsorted list with varying confidence.
     */
    public void setUnsortedListWithConfidence (IQueryList list) {
	searchState = null;
	assetList  = list;
	// Left null so getList() builds an assetid-only copy instead of returning the
	// confidence-bearing list.
	prunedAssetList = null;
	origAssetList = null;
	origSearchState = null;
	sortedList = null;
	sortedQuery = false;
	confidenceCalculated = false;
	ratingTable.clear();
	confidenceTable.clear();
    }
    /** Define the sorted list.  The previous list and search state are kept as the
     * original ones.
     * @param list The sorted list of assets to be placed into the slot */
    public void setList (IQueryList list) {
	// These must be saved before the fields are overwritten below. The saved original is the
	// pruned list, which is null if getList() has not yet built it.
	origAssetList = prunedAssetList;
	origSearchState = searchState;
	searchState = null;
	prunedAssetList = assetList = list;
	sortedList  = null;
	confidenceCalculated = false;
	sortedQuery = true;
	ratingTable.clear();
	confidenceTable.clear();
    }
    /** Get the search state which would have to be executed to produce the asset list.
     * @return Returns the search state of this clause, or null if none is defined */
    public ISearchState getSearchState() {
	return searchState;
    }
    /** Get an IList of assets describing this element variable before ordering was
     * applied.
     * @return Returns the assets matching this clause, before ordering was applied */
    public IQueryList getOrigAssetList() {
	return origAssetList;
    }
    /** Get the search state describing this element variable before ordering was
     * applied.
     * @return Returns the search query for this clause, before ordering was applied */
    public ISearchState getOrigSearchState() {
	return origSearchState;
    }
    /**
     * Set the rating of an asset
     * @param assetID string containing the id of the asset to be rated
     * @param rating Rating to associate with the asset */
    public void setRating (String assetID, int rating) {
	ratingTable.put (assetID, new Integer (rating));
    }
    /**
     * Get the rating of an asset
     * @param assetID string containing the id of the asset to obtain the rating of
     * @return the asset rating for the request asset, or 100 if no rating is defined */
    public int getRating (String assetID) {
	// Without an asset list every asset rates 100. Stored ratings are discarded by every setter.
	if (assetList == null)
	    return 100;
	Integer iRating = (Integer) ratingTable.get (assetID);
	if (iRating == null)
	    return 100;
	else
	    return iRating.intValue();
    }
    /** Check if the assets in this list contain a confidence column */
    private boolean hasConfidenceColumn (IList assetList) {
	int numCols = assetList.numColumns();
	// A single-column list is assumed to have no confidence column without checking its name.
	if (numCols <= 1)
	    return false;
	for (int j = 0; j < numCols; j++) {
	    if (assetList.getColumnName(j).compareTo("confidence") == 0)
		return true;
	}
	return false;
    }
    /**
     * Get the confidence associated with asset assetID
     * @param assetID string containing the id of the asset to be rated
     * @return the confidence assigned to assetID for this clause. */
    public double getConfidence (String assetID) throws AssetException {
	if (assetList == null)
	    return 1.0;
	// The flag is set before the scan. If parsing throws, later calls do not rescan, and ids not
	// yet read fall back to 1.0.
	if (! confidenceCalculated) {
	    confidenceCalculated = true;
	    IList list = assetList.getResults();
	    if (hasConfidenceColumn (list)) {
		try {
		    int i = 0;
		    // Rows are addressed from 1, so index i is row i + 1. The loop ends when the move
		    // fails past the last row.
		    while (list.moveToRow (3, i + 1)) {
			String thisAsset = list.getValue("assetid");
			String confidence = list.getValue("confidence");
			// An empty confidence counts as full confidence. Any other text that is not a number
			// raises NumberFormatException, which is rethrown as an AssetException.
			if (confidence.length() == 0)
			    confidence = "1.0";
			Double x = new Double (confidence);
			confidenceTable.put (thisAsset, x);
			
			i++;
		    }
		} catch (NoSuchFieldException e) {
		    throw new AssetException (e.getMessage());
		} catch (NumberFormatException e) {
		    throw new AssetException (e.getMessage());
		}
	    }
	}
	Double confidence = (Double) confidenceTable.get(assetID);
	// Ids absent from the list, or lists with no confidence column, give 1.0.
	if (confidence == null)
	    return 1.0;
	else
	    return confidence.doubleValue();
    }
    /** Associate a SortList with a specific AssetTypeItem.  It is assumed the
     * sortlist describes the ordering of exactly one type of assets, meaning that
     * the caller must split up the sortlist into sublists with one type of asset
     * each
     * @param sl A SortList which defines the ordering and states of the assets within a single type for a single element var. */
    public void saveSortlist (SortList sl) {
	sortList = sl;
	withdrawalIndex = 0;
    }
    /** Get the number of sort items for this asset type.
     * @return The number of sortable items for this asset type. */
    public int countSortItems() {
	if (sortList == null)
	    return 0;
	else
	    return sortList.getCount();
    }
    /** Get an ordered item from the sort list
     * @return An ordered item from the sort list. */
    public SortItem getOrderedItem() {
	// This returns null once every item has been withdrawn. The index advances only through
	// nextOrderedItem(), so repeated calls return the same item.
	if (sortList == null || withdrawalIndex == sortList.getCount())
	    return null;
	return sortList.getOrderedItem (withdrawalIndex);
    }
    /** Increment the index used to extract elements in order from the
     * SortList embedded in this object. */
    public void nextOrderedItem() {
	withdrawalIndex ++;	    
    }
    /** Save a valueSortList which defines an ordered list of String values.
     * @param vsl Sortlist which defines an ordered list of String values. */
    public void saveSortValueList (ValueSortListBase vsl) {
	valueSortList = vsl;
    }
    /**  Get the number of items in the valueSortList
     * @return the number of items in the valueSortList
     */
    public int countSortValues() {
	if (valueSortList == null)
	    return 0;
	else
	    return valueSortList.getCount();
    }
    /**  Get the (current) value object of the valueSortList.
     * @return the (current) value object of the valueSortList.  */
    public Object getSortValueObject() {
	if (valueSortList == null)
	    return null;
	else
	    return valueSortList.getCurrentObject();
    }
    /**  Get the (current) value string of the valueSortList.
     * @return the (current) value string of the valueSortList.  */
    public String getSortValueString() {
	if (valueSortList == null)
	    return null;
	else
	    return valueSortList.getCurrentString();
    }
    /**  Get the ordinal of the (current) value of the valueSortList.
     * @return the ordinal of the (current) value of the valueSortList.  */
    public double getSortValueOrdinal() {
	if (valueSortList == null)
	    return 0.0;
	else
	    return valueSortList.getCurrentOrdinal();
    }
    /**  Get the ordinal of the (current) value of the valueSortList as a String.
     * @return the ordinal of the (current) value of the valueSortList as a String.  */
    public String getSortValueOrdinalString() {
	if (valueSortList == null)
	    return null;
	else
	    return valueSortList.getCurrentOrdinalString();
    }
    /**  Get the assetID of the (current) value of the valueSortList.
     * @return the assetID of the (current) value of the valueSortList.  */
    public long getSortValueAssetID() {
	// -1 means no value list is held.
	if (valueSortList == null)
	    return -1;
	else
	    return valueSortList.getCurrentAssetID();
    }
    /**  Get the assetID of the (current) value of the valueSortList as a String.
     * @return the assetID of the (current) value of the valueSortList as a String.  */
    public String getSortValueAssetIDString() {
	if (valueSortList == null)
	    return null;
	else
	    return valueSortList.getCurrentAssetIDString();
    }
    /** Increment the index used to extract elements in order from the
     * ValueSortList embedded in this object. */
    public void nextSortValue() {
	valueSortList.nextObject();	    
    }
    /** Get a list of assets
     * @return Returns a list of assets, restricted to the asset id column. */
    public IQueryList getList (ICS ics) throws AssetException {
	// Built on first use and cached until one of the setters resets it.
	if (prunedAssetList == null && assetList != null) {
	    IQuery query = assetList.getQuery();
	    if (query == null) {
		//No query is associated with the list; if the results have more than
		//the asset id column, copy just the asset ids into a new list.
		//
		IList results = assetList.getResults();
		// A list with one column is taken to be the asset id column already.
		if (results.numColumns() > 1) {
		    SingleStringList x = new SingleStringList (results.numRows(), "assetid");
		    try {
			int i = 0;
			while (results.moveToRow (3, i + 1))
			    x.setRow (i++, results.getValue ("assetid"));
			prunedAssetList = QueryListFactory.makeList (x);
		    } catch (NoSuchFieldException e) {
			e.printStackTrace();
			ics.SetErrno (-13050);
			throw new AssetException (e.getMessage(), false);
		    }
		} else {
		    prunedAssetList = assetList;
		}
	    } else {
		// With a query, the query itself is filtered down to the assetid column and keeps the
		// original cache keys, rather than copying rows.
		prunedAssetList = QueryListFactory.makeQuery (ics, new FilterQuery (query, new String[]{"assetid"}), assetList.getCacheKeys(), null);
	    }
	}
	return prunedAssetList;
    }
    /** Get a list of assets for a user
     * @return Returns the list from getList() if it has no query, otherwise the
     * list held before ordering was applied. */
    public IQueryList getBestAssetList (ICS ics) throws AssetException {
        // Query-less lists are returned directly. Otherwise the result is origAssetList, which is
        // null unless setList() recorded one.
        IQueryList results = getList(ics);
        if (results == null)
            return results;
        else if (results != null && results.getQuery() == null)
            return results;

        return origAssetList;
    }
    /** Get the search state matching the list returned by getBestAssetList(). */
    public ISearchState getBestSearchState (ICS ics) throws AssetException {
        // This mirrors getBestAssetList(), so the list and the search state it returns always
        // belong together.
        IQueryList results = getList(ics);
        if (results == null)
            return searchState;
        else if (results != null && results.getQuery() == null)
            return searchState;

        return origSearchState;
    }
    /* Merge sort a range of an index array.  This routine sorts the indexes of the rows
     * found in xcResults according to their asset id's.
     */
    private static void DoSort (IList xcResults, int [] data, int startIndex, int count) throws NoSuchFieldException, NumberFormatException {
	if (count <= 1)
	    return;
	// Split in halves, for example start 0 and count 5 gives count1 = 2 (rows 0-1) and count2 = 3
	// (rows 2-4).
	int start2 = startIndex + (count >> 1);
	int count1 = start2 - startIndex;
	int count2 = startIndex + count - start2;
	//We have to do these in a bottom-up type approach, to make sure that the lowest level
	//are sorted before the recursion bubbles up.
	DoSort (xcResults, data, startIndex, count1);
	DoSort (xcResults, data, start2, count2);
	int current;
	while (count1 != 0 && count2 != 0) {
	    xcResults.moveToRow (3, data[startIndex] + 1);
	    // Ids are compared as numbers, so "9" sorts before "10". Text that is not a number throws
	    // NumberFormatException.
	    long left = Long.parseLong (xcResults.getValue (ASSETID));
	    xcResults.moveToRow (3, data[start2] + 1);
	    long right = Long.parseLong (xcResults.getValue (ASSETID));
	    // Taking the left entry on ties keeps equal ids in their original order.
	    if (left <= right) {
		startIndex ++;
		count1--;
	    } else {
		current = data[start2];
		start2++;
		count2 --;
		// This is an in-place merge with no extra buffer. The remaining left block shifts one
		// place right to make room. For example, merging [3,5] with [4] moves 5 right and puts 4
		// in its old slot.
		System.arraycopy (data, startIndex, data, startIndex + 1, count1);
		data[startIndex ++] = current;
	    }
	}
    }
    /**
     * Get a list of assets sorted by assetID.
     * If the list came from a sorted query, its results are returned as they are.
     * Otherwise the list returned by getResults is sorted according to asset ID.
     * @return Returns a list of assets sorted by assetID. */
    public IList getSortedList() throws AssetException {
	if (assetList == null)
	    return null;
	if (sortedList == null) {
	    IList myList = assetList.getResults();
	    // Results of a sorted query keep the order the user asked for and are not re-sorted by id.
	    if (sortedQuery == true)
		sortedList = myList;
	    else {
		int count = myList.numRows();
		int [] indexArray = new int [count];
		int i;
		for (i = 0; i < count; i++)
		    indexArray[i] = i;
		try {
		    //Only the integer index array is sorted; the rows of the list
		    //are then copied in that order.
		    //
		    DoSort (myList, indexArray, 0, count);
		    // The sorted copy carries only the assetid column.
		    SingleStringList ssl = new SingleStringList (count, ASSETID);
		    for (i = 0; i < count; i++) {
			myList.moveToRow (3, indexArray[i] + 1);
			ssl.setRow (i, myList.getValue (ASSETID));
		    }
		    sortedList = ssl;
		} catch (Exception e) {
		    throw new AssetException (e.getMessage());
		}
	    }
	}
	return sortedList;
    }
    //Log dependencies for a list of assets, or for their ancestors if the asset
    //manager is groupable and immediateOnly is false.
    //
    public void logDependencies (ICS ics, int depType, IAssetManager am, boolean immediateOnly) throws AssetException {
        // This is the same as the three-argument form, except immediateOnly = true skips the
        // ancestor lookup.
        IQueryList assets = getList(ics);
        if (assets == null)
            return ;
        IList assetList = assets.getResults();
        if (! assetList.hasData())
            return;
        try {
            if (am != null && am instanceof IGroupableAssetManager && immediateOnly == false) {
                // Ancestors come back grouped by asset type, and each group is logged against its
                // own type name as the table.
                ITypedQueryList myResults = ((IGroupableAssetManager)am).getAncestors (assets);
                IQueryListHash myHash = myResults.getQueryListHash();
                for (Enumeration e = myHash.getTypes(); e.hasMoreElements(); ) {
                    String typeName = (String) e.nextElement();
                    IQueryList typeList = myHash.getList (typeName);
                    logListDependencies (ics, depType, typeName, typeList.getResults());
                }
            } else
                logListDependencies (ics, depType, name, assetList);
         } catch (NoSuchFieldException e) {
            ics.SetErrno (-13050);
            throw new AssetException (e.getMessage());
        }
    }
    //Log dependencies for a list of assets, or for their ancestors if the asset
    //manager is groupable.
    //
    public void logDependencies (ICS ics, int depType, IAssetManager am) throws AssetException {
        IQueryList assets = getList(ics);
        if (assets == null)
            return ;
        IList assetList = assets.getResults();
        if (! assetList.hasData())
            return;
        try {
            if (am != null && am instanceof IGroupableAssetManager) {
                ITypedQueryList myResults = ((IGroupableAssetManager)am).getAncestors (assets);
                IQueryListHash myHash = myResults.getQueryListHash();
                for (Enumeration e = myHash.getTypes(); e.hasMoreElements(); ) {
                    String typeName = (String) e.nextElement();
                    IQueryList typeList = myHash.getList (typeName);
                    logListDependencies (ics, depType, typeName, typeList.getResults());
                }
            } else
                logListDependencies (ics, depType, name, assetList);
         } catch (NoSuchFieldException e) {
            ics.SetErrno (-13050);
            throw new AssetException (e.getMessage());
        }
    }
    //quickly log all dependencies
    private static void logListDependencies (ICS ics, int depType, String primaryTable, IList assetList) throws AssetException, NoSuchFieldException {
        if (! assetList.hasData())
            return;
        //collect the asset ids in slices of 200
        int k = 0;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; assetList.moveToRow (3, i + 1);) {
            // The batch is flushed before the next id is appended, so no empty batch is ever sent.
            // The remainder is sent after the loop.
            if (k == 200) {
                logDependenciesSlice (ics, depType, primaryTable, sb.toString());
                sb.setLength (0);
                k = 0;
            }
            String assetID = assetList.getValue (ASSETID);
            if (k > 0)
                sb.append (",");
            sb.append (assetID);
            i++; k++;
        }
        if (k > 0)
            logDependenciesSlice (ics, depType, primaryTable, sb.toString());
    }
    //quickly log all dependencies for particular id's in the ids string (comma deliminated)
    private static void logDependenciesSlice (ICS ics, int depType, String primaryTable, String ids) throws AssetException, NoSuchFieldException {
        // One query per batch, selecting every listed id from primaryTable.
        IList assetList = QuerySQL (ics, primaryTable, "SELECT * FROM " + primaryTable + " WHERE " + "id" + " IN (" + ids + ")");
        for (int i = 0; assetList.moveToRow (3, i + 1); i++) {
            String assetID = assetList.getValue ("id");
            String assetDate = assetList.getValue ("updateddate");
            String assetStatus = assetList.getValue ("status");
            // The id is parsed as a Long, so an id that is not a number throws
            // NumberFormatException out of this method.
            Render.TrackDependencies (ics, depType, primaryTable, new Long (assetID), null, assetDate, assetStatus);
        }
    }
    /*
     * Execute an SQL statement
     * @param csHandle to the CS system
     * @param tableName name of table
     * @param sqlStmt SQL statement
     * @return retrieve data as an IList.
     */
    private static IList QuerySQL(ICS csHandle, String tableName, String sqlStmt) throws AssetException
    {
	StringBuffer sqlError = new StringBuffer();
	// Cleared first so that GetErrno() after a null result reports this statement's error.
	csHandle.ClearErrno();
	IList resultSet = csHandle.SQL(tableName, sqlStmt, dummyResultName,
				       -1, true, sqlError);

	if (resultSet == null) {
	    int sqlErrorNo = csHandle.GetErrno();
	    throw new AssetException ("SQL statement failed " + sqlErrorNo + ":" + sqlError);
	}
	csHandle.ClearErrno();
	// Every query uses the same result name, so the name is re-registered to null after each
	// query.
	csHandle.RegisterList (dummyResultName, null);
	return resultSet;
    }
    protected static final String ASSETID = "assetid";
    private static final String dummyResultName = "_DUMMYRESULT_";
}
