/*
 * Builds the asset list for a rule from the dependency that the stored list points to, instead of
 * returning the stored list itself. getList reads the query-list hash of the list kept by
 * Generator and tries the ContentQuery entry first. For that entry it loads the asset, runs its
 * saved JSON search through the search service and turns the rows into a list. If that yields
 * nothing, it tries the CSElement entry, calls the element's root element and wraps the list that
 * the element leaves behind. setICS must be called before getList, because both paths use the
 * stored ICS.
 */
package com.zalralix.gator.ruleobjects;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.cs.core.search.data.ResultRow;
import com.fatwire.cs.core.search.query.SortOrder;
import com.fatwire.search.query.SortOrderImpl;
import com.fatwire.search.util.SearchUtils;
import com.fatwire.services.SearchService;
import com.fatwire.services.ServicesManager;
import com.fatwire.services.beans.search.SearchCriteria;
import com.fatwire.system.Session;
import com.fatwire.system.SessionFactory;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.assetset.AssetSortList;
import com.zalralix.xcelerate.interfaces.ICSElementManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class's getList method will run the ContentQuery or CSElement dependency
 * on the current object to get the query list. Once it does that, the client
 * will be able to pass the query list object to a rule without having to query it
 *
 */
public class DynamicListGenerator extends Generator {

    /**
     * Passed to the element as its "list" argument, then read back with GetList under the same
     * name.
     */
    public static final String LISTNAME = "AssetList";
    /**
     * Key looked up in the query-list hash and asset type passed to locateAssetManager.
     */
    public static final String ELEMENTTYPE = "CSElement";
    /**
     * Key looked up in the query-list hash, tried before CSElement, and the TYPE given to
     * ASSET.LOAD.
     */
    public static final String CONTENTQUERYTYPE= "ContentQuery";

    private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.visitor.object");

    // To be used to call the element
    private ICS ics;

    public DynamicListGenerator(String relID) {
        super("DynamicListGenerator", relID);
    }

    /**
     * Must run before getList once the dependency list has a row, since both helpers call methods
     * on this field.
     */
    public void setICS(ICS ics) {
        this.ics = ics;
    }
    
    // get list is implemented here to run the element and recalc the list
    @Override
    public ITypedQueryList getList() {
        // Null here means "no list yet": each later step runs only while it stays null.
        ITypedQueryList rval = null;
        ITypedQueryList typedList;
        IQueryList typeQuery;

        // Precondition: a list must already be stored through setList, because its query-list hash
        // is read straight away.
        typedList = super.getList();
        try {
            IQueryListHash hash = typedList.getQueryListHash();

            if ((typeQuery = hash.getList(CONTENTQUERYTYPE)) != null) {
                rval = getListFromContentQuery(typeQuery);
            }
            // CSElement is used only when there is no ContentQuery entry or that entry produced
            // null, for example when the search returned no row list.
            if (rval == null && (typeQuery = hash.getList(ELEMENTTYPE)) != null) {
              rval = getListFromCSElement(typeQuery);
            }
        } catch (AssetException e) {
            // On an AssetException, rval keeps whatever was set before the throw, which is null if
            // the throw came before any helper returned.
            log.error("DynamicListGenerator: Error finding a dynamic list asset to call", e);
        }

        // If we hit an error, return an empty list.
        if (rval == null) {
            // Fallback with zero rows and a single "assetid" column, so callers always get a
            // non-null list.
            rval = TypedQueryListFactory.makeGlobal("assettype",
                    QueryListFactory.makeList(new SingleStringList(0, "assetid")));
        }
        return rval;
    }

    /**
     * Returns null when the dependency list is empty, row 1 can't be reached, the asset doesn't
     * load, or the search fails; getList then goes on to the CSElement path.
     */
    private ITypedQueryList getListFromContentQuery(IQueryList typeQuery) throws AssetException {
        ITypedQueryList rval = null;
        IListBasic ourList = typeQuery.getResults();

        if (ourList.hasData()) {
            try {
                // Kept as an empty string for the log messages if no id is read.
                String assetid = "";
                int i = 0;
                // only the first row is used
                if (ourList.moveToRow(3, i + 1)) {
                    assetid = ourList.getValue("assetid");


                    FTValList args = new FTValList();
                    // ASSET.LOAD puts the loaded asset into an ICS object under this name, which
                    // GetObj reads back below.
                    args.setValString("NAME", "_CQASSET_");
                    args.setValString("TYPE", CONTENTQUERYTYPE);
                    args.setValString("OBJECTID", assetid);
                    ics.runTag("ASSET.LOAD", args);
                    Object loadedAsset = ics.GetObj("_CQASSET_");
                    if(null != loadedAsset) {
                    AMAsset currentAsset = (AMAsset) loadedAsset;

                    /* extract all the query parameters */
                    String jsonQuery = null;

                    if (currentAsset.Get("urlquery") != null) {
                        jsonQuery = currentAsset.Get("urlquery");
                    }

                    // Default cap of 100 results; "25" gives 25, while a non-numeric value such as
                    // "abc" is ignored and keeps 100.
                    int listSize = 100;
                    if (currentAsset.GetValue("listsize") != null) {
                        try {
                            listSize = Integer.parseInt(currentAsset.GetValue(
                                    "listsize").getString());
                        } catch (NumberFormatException ne) {
                        }
                    }

                    // A missing or non-numeric "pubid" gives -1. Any value of 0 or below then
                    // falls back to looking up the site id from the "site" variable, if that is
                    // not blank.
                    long siteId = NumberUtils.toLong(ics.GetSSVar("pubid"),-1);
                    if(siteId <= 0) {
                        String siteName = ics.GetVar("site");
                        if (StringUtils.isNotBlank(siteName)) {
                            siteId = com.fatwire.realtime.util.Util.getSiteId(ics,siteName);
                        }
                    } 
                    SearchCriteria sc = SearchUtils.buildSearchCriteriaFromJson(jsonQuery,siteId);

                    String sortField = currentAsset.Get("sortfield");
                    String sortOrder = currentAsset.Get("sortorder");

                    List<SortOrder> sortOrderList = null;
                    // Sorting is applied only for a non-blank sort field; otherwise a null sort
                    // list is passed to the search.
                    if (sortField != null
                            && sortField.trim().length() > 0) {
                        sortOrderList = new ArrayList<SortOrder>(); 
                        boolean isAscending = false;
                        // The check is case-sensitive: "ascending" sorts ascending, while "ASC" or
                        // a missing order sorts descending.
                        if (sortOrder != null && sortOrder.trim().startsWith("asc")) {
                            isAscending = true;
                        }
                        sortOrderList.add(new SortOrderImpl(sortField, isAscending)); 
                    }

                    /* Create a session to use the search manager */
                    Session session = SessionFactory.getSession(ics);

                    // Get the service manager
                    ServicesManager servicesManager = (ServicesManager) session
                            .getManager(ServicesManager.class.getName());

                    // Get the search service
                    SearchService searchService = servicesManager
                            .getSearchService();

                    List<ResultRow> searchResults = null;

                    try {
                        // listSize caps how many rows the search returns.
                        searchResults = searchService.search(sc, listSize,
                                sortOrderList);

                        if (searchResults != null) {
                            AssetSortList x = new AssetSortList(
                                    searchResults.size(), 0);

                            // Row r keeps position r, so the search order (and any sort) carries
                            // into the list.
                            for (int r = 0; r < searchResults.size(); r++) {
                                ResultRow row = searchResults.get(r);

                                // Each row is read through its "id" and "AssetType" index fields.
                                String thisRowId = row.getIndexData("id")
                                        .getData();
                                String thisRowType = row
                                        .getIndexData("AssetType").getData();

                                // Every result gets the same confidence of 1.0.
                                x.setRowInfo(r, thisRowType, thisRowId, 1.0);
                            }

                            rval = TypedQueryListFactory.makeGlobal(
                                    "assettype", QueryListFactory.makeList(x));
                        } else {
                            // A null result is only logged; rval stays null so the caller can fall
                            // back.
                            log.error("DynamicListGenerator: Error running ContentQuery '" + assetid + "' ");
                        }
                    } catch (Exception e) {
                        // Any exception from the search or from reading a row is logged, leaving
                        // rval null.
                        log.error("DynamicListGenerator: Error running ContentQuery '" + assetid + "' ",e);
                    }
                }
                }

            } catch (NoSuchFieldException e) {
            }
        }
        // May still be null here; getList decides on the fallback.
        return rval;
    }

    /**
     * Returns null only when the dependency list has no data or row 1 can't be reached. Once row 1
     * is read, a list is always produced, even if it is empty.
     */
    private ITypedQueryList getListFromCSElement(IQueryList typeQuery) throws AssetException {
        ITypedQueryList rval = null;
        IListBasic ourList = typeQuery.getResults();

        if (ourList.hasData()) {
            try {
                String assetid = "";
                int i = 0;
                // only the first row is used
                if (ourList.moveToRow(3, i + 1)) {
                    // The assetid of row 1 identifies the CSElement asset whose root element is
                    // called.
                    assetid = ourList.getValue("assetid");

                    String elementName = null;
                    try {
                        IAssetManager am = AssetTypeManagerFactory
                                .getATM(ics).locateAssetManager(ELEMENTTYPE);
                        // If this lookup throws, elementName stays null, and the call below is
                        // still made with it.
                        elementName = ((ICSElementManager) am).getRootelementName(assetid);
                    } catch (AssetException e) {
                        log.error("DynamicListGenerator: Error finding an element to call", e);
                    }

                    // Call the element that gives us our results
                    FTValList list = new FTValList();
                    list.setValString("list", LISTNAME);
                    // Clearing first makes the GetErrno below reflect only this element call.
                    ics.ClearErrno();
                    if (!ics.CallElement(elementName, list)) {
                        log.error("DynamicListGenerator: CallElement to '" + elementName + "' failed");
                    }

                    int errno = ics.GetErrno();
                    // A negative errno is only logged; the list is still read afterwards.
                    if (errno < 0) { // CS got some internal error trying to call the element
                        log.error("DynamicListGenerator: CallElement: Errno = " + errno + ", Errdetail1 = " + ics.GetVar("errdetail1"));
                    }

                    // The element must have created a list under LISTNAME; if it didn't, an empty
                    // single-column list is used instead.
                    IList x = ics.GetList(LISTNAME);
                    if (x == null) {
                        log.error("DynamicListGenerator: "+"Element '" + elementName + "' didn't return the expected list: '" + LISTNAME + "'.");
                        rval = TypedQueryListFactory.makeGlobal("assettype", QueryListFactory.makeList(new SingleStringList(0, "assetid")));
                    } else {
                        rval = TypedQueryListFactory.makeGlobal("assettype", QueryListFactory.makeList(x));
                    }
                }

            } catch (NoSuchFieldException e) {
            }
        }

        return rval;
    }

}
