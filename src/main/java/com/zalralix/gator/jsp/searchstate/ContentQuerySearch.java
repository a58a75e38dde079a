package com.zalralix.gator.jsp.searchstate;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.cs.core.search.data.IndexData;
import com.fatwire.cs.core.search.data.ResultRow;
import com.fatwire.cs.core.search.query.SortOrder;
import com.fatwire.realtime.util.Util;
import com.fatwire.search.query.SortOrderImpl;
import com.fatwire.search.util.SearchUtils;
import com.fatwire.services.SearchService;
import com.fatwire.services.ServicesManager;
import com.fatwire.services.beans.search.SearchCriteria;
import com.fatwire.system.Session;
import com.fatwire.system.SessionFactory;
import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.basic.common.BaseList;
import com.zalralix.gator.seed.SearchState;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * JSP tag that runs the JSON query stored on a loaded asset through the search service and
 * registers the results as a list. When no asset is loaded, it falls back to the plain SearchState
 * behaviour.
 */
public class ContentQuerySearch extends SearchState {

    /**
     * unique AssetType to query
     */
    public static final String ASSET_TYPE = "AssetType";
    /**
     * Max results size
     */
     public static final String MAX_RESULTS ="maxResults";
     
    /**
     * Shares method ID 1 with the Create tag, since both extend SearchState.
     */
    protected static final String OBJECT_ID = "objectId";
    /**
     * Calls this core SearchState by method ID value
     */
    public final static int searchMethod = 1;
    private String name;
    private String assetname;
    
    /**
     * Wraps search results as an IList so they can be registered with ICS. Column values come from
     * the current row's index data.
     */
    public class ResultRowList extends BaseList {

        private List<ResultRow> resultList = null;

        public ResultRowList(int size) {
        	super(size);
            resultList = new ArrayList<ResultRow>(size);            
        }

        public ResultRowList(List<ResultRow> results) {
        	super(results.size());
            resultList = results;
        }

        @Override
        public String getValue(String columnName) throws NoSuchFieldException {
            // The row read is the one BaseList's currentRow points at.
            IndexData indexData = resultList.get(currentRow).getIndexData(columnName);
            if (indexData != null) {
                return indexData.getData();
            }
            // A column that the row's index data lacks is handed to BaseList, which may throw
            // NoSuchFieldException.
            return super.getValue(columnName);
        }

        

        /* (non-Javadoc)
         * @see COM.FutureTense.Interfaces.IList#clone(java.lang.String)
         */
        public IList clone(String newname) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
    /**
     * -1 means unset. Any value of zero or less defers to the asset's listsize.
     */
    private int maxresults = -1;
    private String sortfield;
    private String sortorder;
    /**
     * Constructor that sets JSP method ID
     */
    public ContentQuerySearch() {
        setMethod(searchMethod);
    }

    /**
     * Runs the JSON query stored in the asset's "urlquery" field through the
     * search service and registers the results as a list under {@link #getName()}.
     * <p>
     * The list size, sort field and sort order come from the tag attributes when
     * set, otherwise from the asset. If no asset is loaded under
     * {@link #getAssetname()}, the default SearchState handling is used.
     *
     * @return String return/error code for the caller
     * @throws Exception when the search fails
     */
    @Override
    protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
        Session session = SessionFactory.getSession(ics);
        ServicesManager servicesManager = (ServicesManager) session.getManager(ServicesManager.class.getName());
        SearchService searchService = servicesManager.getSearchService();
       	// The asset is looked up in the ICS object pool under assetname. If nothing is there, the
       	// whole search is skipped in favour of super.worker.
       	Object loadedAsset = ics.GetObj(getAssetname());
       	if(loadedAsset!=null){
       		AMAsset currentAsset = (AMAsset)loadedAsset;
       		String jsonQuery = null;
       		if(currentAsset.Get("urlquery")!=null){
       			jsonQuery = currentAsset.Get("urlquery");
       		}
       		// A positive tag attribute wins, otherwise the asset's listsize is used. Example:
       		// maxResults 0 with listsize "25" gives 25, and listsize "abc" keeps 100.
       		int listSize = 100;
       		if (getMaxresults() > 0) {
				listSize = getMaxresults();
			} else {   				
   				if(currentAsset.GetValue("listsize") != null){   					
   					try{
   						listSize = Integer.parseInt(currentAsset.GetValue("listsize").getString());
   					}catch(NumberFormatException ne){}
   				}
   			}
       		// A missing or non-numeric pubid gives -1, so the site is then resolved from the
       		// "site" variable. If that is blank too, siteId stays at or below zero.
       		long siteId = NumberUtils.toLong(ics.GetSSVar("pubid"), -1);
       		if(siteId<=0){
	            String siteName = ics.GetVar("site");
	            if(StringUtils.isNotBlank(siteName)){
	            	siteId = Util.getSiteId(ics, siteName);
	            }
            }
            SearchCriteria sc = SearchUtils.buildSearchCriteriaFromJson(jsonQuery, siteId);
            String currentSortField = currentAsset.Get("sortfield");
            String currentSortOrder = currentAsset.Get("sortorder");
            // Non-blank tag attributes override the asset's sort settings.
            if (StringUtils.isNotBlank(getSortfield())) {
            	currentSortField = getSortfield();
			}
            if (StringUtils.isNotBlank(getSortorder())) {
            	currentSortOrder = getSortorder();
			}
            List<SortOrder> sortOrderList = null;
            // With no sort field, a null sort list is passed to the search.
            if(StringUtils.isNotBlank(currentSortField)){
	            sortOrderList = new ArrayList<SortOrder>();
	            boolean isAscending = false;
	            // Only an order starting with "asc", ignoring case and surrounding spaces, sorts
	            // ascending. Example: " ASCENDING" is ascending, while blank or "desc" is
	            // descending.
	            if (StringUtils.isNotBlank(currentSortOrder) && currentSortOrder.toLowerCase().trim().startsWith("asc")) {
					isAscending = true;
				}
	            sortOrderList.add(new SortOrderImpl(currentSortField,isAscending));
            }
            List<ResultRow> searchResults = searchService.search(sc, listSize, sortOrderList);
			ResultRowList assetList = new ResultRowList(searchResults);
            ics.RegisterList(getName(), assetList);
            return null ;
       	}else{            
        	return super.worker(ics, vIn, vOut);
       	}
    }
	/**
	 * @return the assetname
	 */
	public String getAssetname() {
		return assetname;
	}
	/**
	 * @param assetname the assetname to set
	 */
	public void setAssetname(String assetname) {
		this.assetname = assetname;
	}

	/**
	 * @return the maxresults
	 */
	public int getMaxresults() {
		return maxresults;
	}

	/**
	 * @param maxresults the maxresults to set
	 */
	public void setMaxresults(int maxresults) {
		this.maxresults = maxresults;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
		jspParams.setValString("NAME", name);
	}

	/**
	 * @return the sortfield
	 */
	public String getSortfield() {
		return sortfield;
	}

	/**
	 * @param sortfield the sortfield to set
	 */
	public void setSortfield(String sortfield) {
		this.sortfield = sortfield;
	}

	/**
	 * @return the sortorder
	 */
	public String getSortorder() {
		return sortorder;
	}

	/**
	 * @param sortorder the sortorder to set
	 */
	public void setSortorder(String sortorder) {
		this.sortorder = sortorder;
	}
}
