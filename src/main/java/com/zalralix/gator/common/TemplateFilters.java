package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.SimpleQuery;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterInfo;
import com.zalralix.gator.interfaces.IFlexFilterManager;
import com.zalralix.gator.util.Properties;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * Class used for acessing template-filter table contents.
 */
public class TemplateFilters extends BaseTable
{

  //	Represent the asset for that can use the filters
  private String assetName;
  // attribute table qualifiers
  public static final String TmplInheritanceTableQualifier = "_TFilter";
  public static final String TmplInheritanceOwnerid = "ownerid";
  public static final String TmplInheritanceFilterid = "filterid";
  public static final String TmplInheritanceOrdinal = "ordinal";

  public static final String ctObjectType = "BIGINT";
  public static final String DELETE_FROM_ = "DELETE FROM ";
  public static final String _WHERE_ = " WHERE ";
  public static final String _AND_ = " AND ";
  public static final String EQUALS = "=";
  public static final String SELECT_DISTINCT_ = "SELECT DISTINCT ";
  public static final String _FROM_ = " FROM ";

  // special columns for Attributes, Filters, Categories, etc.
  private final static String TYPE = "type";
  private final static String EXTERNALID = "externalid";
  private final static String EXTERNALTABLE = "externaltable";
  private final static String EXTERNALCOLUMN = "externalcolumn";
  private final static String ENGINENAME = "enginename";
  private final static String CHARSETNAME = "charsetname";
  private final static String STORAGE = "storage";
  private final static String EDITING = "editing";
  private final static String VALUESTYLE = "valuestyle";
  private final static String UPLOAD = "upload";
  private final static String ASSETTYPENAME = "assettypename";
  private final static String CONTENTTYPE = "contenttype";
  private final static String DIFFMETHOD = "diffmethod";
  private final static String DIFFPRES = "diffpres";
  private final static String DIFFCONV = "diffconv";
  private final static String SEARCHCONV = "searchconv";
  private final static String EMBEDTYPE = "embedtype";
  private final static String DEPTYPE = "deptype";
  private final static String NAME = "name";
  private final static String ATTRIBUTETYPE = "attributetype";
  private final static String ID = "id";
  private final static String DESCRIPTION = "description";

  // misc-type columns
  private final static String ASSETID = "assetid";

  private final static String T3DOT = "t3.";
  private final static String T2DOT = "t2.";


  /**
   * Constructs a new <code>TemplateFilters</code> table, of the type for the
   * specified asset, which will be stored on the specified ICS.
   * @param ics the ICS interface object that may be used to execute ICS-type
   *          queries
   * @param assetName the asset-type for which this table is being used
   */
  public TemplateFilters(ICS ics, String assetName)
  {
    // The table name is the asset type plus "_TFilter", so "Page" gives "Page_TFilter".
    super(ics, assetName + TmplInheritanceTableQualifier);
    this.assetName = assetName;
  }

  /**
   * Creates this table in the database. Note that only the minimum required
   * columns are created.
   * @param aclList the ACL list to be placed on the table
   * @exception AssetException thrown if the request fails
   */
  public void install(String aclList) throws AssetException
  {
    FTValList values = new FTValList();
    values.setValString("ftcmd", "createtable");
    values.setValString("aclList", aclList);
    values.setValString("tablename", getTableName());
    values.setValString("systable", "obj");
    values.setValString("uploadDir", "\\");

    // cc.null and cc.primary must be configured, but their values are not used
    Properties.getRequiredProperty(getICS(), "cc.null");
    // The configured integer type is used for the ordinal column.
    String intType = Properties.getRequiredProperty(getICS(), "cc.integer");
    Properties.getRequiredProperty(getICS(), "cc.primary");

    // Ids are stored as BIGINT, matching the long values that toIdLiteral produces.
    values.setValString("colname0", TmplInheritanceFilterid);
    values.setValString("colvalue0", ctObjectType
        + " NOT NULL");
    values.setValString("colname1", TmplInheritanceOrdinal);
    values
        .setValString("colvalue1", intType + " NOT NULL");
    values.setValString("colname2", TmplInheritanceOwnerid);
    values.setValString("colvalue2", ctObjectType
        + " NOT NULL");

    callCatalogManager(values);

    // ownerid is indexed because loading, clearing and owner deletes all filter on it. The index
    // name is built from a generated id.
    String ownerIndex = "CREATE INDEX I" + getICS().genID(true) + " ON "
        + getTableName() + " (" + TmplInheritanceOwnerid + ")";
    executeSQL(ownerIndex);

  }

  /**
   * Removes this table from the database.
   */
  public void deinstall()
  {
    FTValList values = new FTValList();
    values.setValString("ftcmd", "deletetable");
    values.setValString("tablename", getTableName());

    // A failure to drop the table is ignored, so deinstall never throws AssetException.
    try
    {
      callCatalogManager(values);
    }
    catch (AssetException e)
    {
    }
  }

  /**
   * Retrieves all of the filters for the specified template.
   * @param templateAssetID the template asset ID
   * @return an IList with the information about the filters
   * @exception AssetException thrown if the request fails
   */
  public IList loadAll(String templateAssetID) throws AssetException
  {
    StringBuffer querySQLBuffer = (new StringBuffer(TmplInheritanceOwnerid));
    // SQL "= NULL" never matches, so a null template id selects the rows whose owner is NULL.
    if (templateAssetID == null)
    {
      querySQLBuffer.append(" IS NULL");
    }
    else
    {
      querySQLBuffer.append(EQUALS + toIdLiteral(templateAssetID));
    }
    // filterid is returned under the name assetid, which callers read back. Rows come in ascending
    // ordinal, so filters are visited in processing order.
    return querySQL("SELECT "
        + TmplInheritanceFilterid + " AS " + ASSETID + "," + TmplInheritanceOrdinal
        + " AS " + TmplInheritanceOrdinal + _FROM_ + getTableName() + _WHERE_
        + querySQLBuffer.toString() + " ORDER BY "
        + TmplInheritanceOrdinal + " ASC");
  }

  /**
   * Adds a filter to a particular template.
   * @param assetID the asset id of the page
   * @param filterID The ID of the filter to associate to the template
   * @param ordinal The order of the filter processing.
   * @exception AssetException thrown if the request fails
   */
  public void addFilter(String assetID, String filterID, int ordinal)
      throws AssetException
  {
    FTValList values = new FTValList();
    values.setValString("ftcmd", "addrow");
    values.setValString("tablename", getTableName());
    values.setValString(TmplInheritanceOwnerid, assetID);
    values.setValString(TmplInheritanceFilterid, filterID);
    values.setValString(TmplInheritanceOrdinal, Integer.toString(ordinal));
    callCatalogManager(values);
  }

  /**
   * Remove a filter from a template
   * @param assetID the template to remove the filter from
   * @param filterID the filter to remove
   * @exception AssetException thrown if the request fails
   */
  public void deleteFilter(String assetID, String filterID)
      throws AssetException
  {
    executeSQL(DELETE_FROM_
        + getTableName() + _WHERE_ + TmplInheritanceOwnerid + EQUALS + toIdLiteral(assetID)
        + _AND_ + TmplInheritanceFilterid + EQUALS + toIdLiteral(filterID));
  }

  /**
   * Records, in assets, every template that uses the filter, with the template id as the key and
   * this asset type as the value.
   */
  public void addFilterRefs(FTValList assets, String filterID)
      throws AssetException
  {
    // DISTINCT lists each owning template once, even if it holds the filter at several ordinals.
    IList x = querySQL(SELECT_DISTINCT_ + TmplInheritanceOwnerid + _FROM_
        + getTableName() + _WHERE_ + TmplInheritanceFilterid + EQUALS + toIdLiteral(filterID));

    if (!x.hasData())
    {
      return;
    }
    try
    {
      String owner;
      // Rows are 1-based, and the loop stops when moveToRow returns false.
      for (int i = 0; x.moveToRow(3, i + 1); i++)
      {
        owner = x.getValue(TmplInheritanceOwnerid);
        assets.setValString(owner, assetName);
      }
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
      getICS().SetErrno(-13050);
      throw new AssetException(e.getMessage(), false);
    }
  }

  public void addFilterRefsMultiple(FTValList assets, String filterIDList)
      throws AssetException
  {
    // filterIDList is comma-separated. A null or empty list throws from toIdList before any query
    // runs.
    IList x = querySQL(SELECT_DISTINCT_ + TmplInheritanceOwnerid + _FROM_
        + getTableName() + _WHERE_
        + TmplInheritanceFilterid + " IN ("
        + toIdList(filterIDList) + ")");

    if (!x.hasData())
    {
      return;
    }
    try
    {
      String owner;
      for (int i = 0; x.moveToRow(3, i + 1); i++)
      {
        owner = x.getValue(TmplInheritanceOwnerid);
        assets.setValString(owner, assetName);
      }
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
      getICS().SetErrno(-13050);
      throw new AssetException(e.getMessage(), false);
    }
  }

  /**
   * Removes the filter from every template that uses it.
   */
  public void deleteFilterRefs(String filterID) throws AssetException
  {
    executeSQL(DELETE_FROM_
        + getTableName() + _WHERE_ + TmplInheritanceFilterid + EQUALS + toIdLiteral(filterID));
  }

  /**
   * Remove all filters from a template
   * @param assetID the template to remove the filter from
   * @exception AssetException thrown if the request fails
   */
  public void clearAllFilters(String assetID) throws AssetException
  {
    executeSQL(DELETE_FROM_
        + getTableName() + _WHERE_ + TmplInheritanceOwnerid + EQUALS + toIdLiteral(assetID));
  }

  public void findFilterDependencies(String assetID, String assetType,
      String groupType, IFilterDependencies deps,
      IFlexFilterManager filterManager) throws AssetException
  {
    // Without a filter manager there is nothing to look up, so no dependencies are added.
    if (filterManager == null)
      return;

    IList x = loadAll(assetID);
    String filterID;
    try
    {
      if (x.hasData())
      {
        for (int i = 0; x.moveToRow(3, i + 1); i++)
        {
          filterID = x.getValue(ASSETID); // translated from filter ID above
          filterManager.findFilterDependencies(filterID, assetType, groupType,
              deps);
        }
      }
    }
    catch (NoSuchFieldException e)
    {
      getICS().SetErrno(-13050);
      throw new AssetException(e.getMessage());
    }
  }

  /**
   * Get all of the filter information for this asset.
   * @param assetID the asset id of this asset
   * @param defType the definition id of this filter
   * @param attributeType the attribute type to use for filtering on (if it has
   *          the extended data in another table, it will be pulled from that
   *          table as well)
   * @param groupDefType the group definition id to use for filtering on
   * @param filterManager the filter manager
   * @exception AssetException thrown if the request fails
   */
  public IFilterInfo getDerivedInfo(String assetID, String defType,
      String attributeType, String groupDefType,
      IFlexFilterManager filterManager) throws AssetException
  {
    // Without a filter manager, an empty description is returned rather than null.
    if (filterManager == null)
    {
      return new FilterInfo(new FilterDescription());
    }

    // Recommendations are read from this fixed table name.
    String recoType = "AdvCols";

    // iterate across
    String filterID;
    IList x = loadAll(assetID);
    // One description collects the combined result of every filter on the template, gathered in
    // ordinal order.
    FilterDescription desc = new FilterDescription();
    try
    {
      if (x.hasData())
      {
        for (int i = 0; x.moveToRow(3, i + 1); i++)
        {
          filterID = x.getValue(ASSETID); // translated from filter ID above
          filterManager.getFilterInfo(filterID, defType, groupDefType, desc);
        }
      }
    }
    catch (NoSuchFieldException e)
    {
      getICS().SetErrno(-13050);
      throw new AssetException(e.getMessage());
    }

    // now we have the "net effect" of all the filters
    Enumeration filterIt = desc.getFilters();
    String filterName;
    String id;

    Enumeration subList;
    IQueryList attrResults;
    IQueryList groupResults;
    IQueryList groupResultsJustAsset;
    IQueryList relationshipResults;

    SimpleQuery sq;
    ICacheKeys ck;

    FilterInfo fi = new FilterInfo(desc);

    while (filterIt.hasMoreElements())
    {
      filterName = (String) filterIt.nextElement();

      // do attributes
      subList = desc.getAttributes(filterName);
      if (subList.hasMoreElements())
      {
        StringBuffer sb = new StringBuffer();
        boolean firstFlag = true;
        while (subList.hasMoreElements())
        {
          id = (String) subList.nextElement();
          if (!firstFlag)
            sb.append(",");
          else
            firstFlag = false;

          sb.append(toIdLiteral(id));
        }

        // This is an inner join on ownerid, so an attribute without a row in the _Extension table
        // is left out.
        sq = new SimpleQuery(false, attributeType + " t2," + attributeType
            + "_Extension t3", "t2.id=t3.ownerid AND t2.id IN (" + sb.toString()
            + ")");
        sq.addColumn(ASSETID, T2DOT + ID);
        sq.addColumn(NAME, T2DOT + NAME);
        sq.addColumn(DESCRIPTION, T2DOT + DESCRIPTION);
        sq.addColumn(ATTRIBUTETYPE, T2DOT + ATTRIBUTETYPE);

        sq.addColumn(TYPE, T3DOT + TYPE);
        sq.addColumn(EXTERNALID, T3DOT + EXTERNALID);
        sq.addColumn(EXTERNALTABLE, T3DOT + EXTERNALTABLE);
        sq.addColumn(EXTERNALCOLUMN, T3DOT + EXTERNALCOLUMN);
        sq.addColumn(ENGINENAME, T3DOT + ENGINENAME);
        sq.addColumn(CHARSETNAME, T3DOT + CHARSETNAME);
        sq.addColumn(STORAGE, T3DOT + STORAGE);
        sq.addColumn(EDITING, T3DOT + EDITING);
        sq.addColumn(VALUESTYLE, T3DOT + VALUESTYLE);
        sq.addColumn(UPLOAD, T3DOT + UPLOAD);
        sq.addColumn(ASSETTYPENAME, T3DOT + ASSETTYPENAME);
        sq.addColumn(CONTENTTYPE, T3DOT + CONTENTTYPE);
        sq.addColumn(DIFFMETHOD, T3DOT + DIFFMETHOD);
        sq.addColumn(DIFFCONV, T3DOT + DIFFCONV);
        sq.addColumn(DIFFPRES, T3DOT + DIFFPRES);
        sq.addColumn(SEARCHCONV, T3DOT + SEARCHCONV);
        sq.addColumn(EMBEDTYPE, T3DOT + EMBEDTYPE);
        sq.addColumn(DEPTYPE, T3DOT + DEPTYPE);

        // The cache key names both tables the query reads.
        ck = QueryListFactory.makeCacheKey();
        ck.addKey(attributeType);
        ck.addKey(attributeType + "_Extension");
        attrResults = QueryListFactory.makeQuery(getICS(), sq, null,
            ck, getTableName());
      }
      else
      {
        // An empty one-column list stands in when the filter has no attributes, so addFilter never
        // receives null.
        attrResults = QueryListFactory
            .makeList(new SingleStringList(0, NAME));
      }
      subList = desc.getGroups(filterName);
      if (subList.hasMoreElements())
      {
        StringBuffer sb = new StringBuffer();

        boolean firstFlag = true;
        while (subList.hasMoreElements())
        {
          id = (String) subList.nextElement();
          if (!firstFlag)
            sb.append(",");
          else
            firstFlag = false;

          sb.append(toIdLiteral(id));
        }

        ck = QueryListFactory.makeCacheKey();
        ck.addKey(groupDefType);
        sq = new SimpleQuery(false, groupDefType, groupDefType + ".id IN ("
            + sb.toString() + ")");
        sq.addColumn(ASSETID, groupDefType + ".id");
        // The id-only query is built from a duplicate taken before name and description are added.
        // Adding those columns first would put them in groupResultsJustAsset as well.
        groupResultsJustAsset = QueryListFactory.makeQuery(getICS(), sq
            .duplicate(), ck, getTableName());
        sq.addColumn(NAME, groupDefType + ".name");
        sq.addColumn(DESCRIPTION, groupDefType + ".description");
        groupResults = QueryListFactory.makeQuery(getICS(), sq, ck,
            getTableName());
      }
      else
      {
        groupResults = QueryListFactory
            .makeList(new SingleStringList(0, NAME));
        groupResultsJustAsset = QueryListFactory
            .makeList(new SingleStringList(0, NAME));
      }
      subList = desc.getRecommendations(filterName);
      if (subList.hasMoreElements())
      {
        StringBuffer sb = new StringBuffer();

        boolean firstFlag = true;
        while (subList.hasMoreElements())
        {
          id = (String) subList.nextElement();
          if (!firstFlag)
            sb.append(",");
          else
            firstFlag = false;

          sb.append(toIdLiteral(id));
        }

        sq = new SimpleQuery(false, recoType, recoType + ".id IN ("
            + sb.toString() + ")");
        sq.addColumn(NAME, recoType + ".name");
        sq.addColumn(DESCRIPTION, recoType + ".description");
        sq.addColumn(ASSETID, recoType + ".id");

        ck = QueryListFactory.makeCacheKey();
        ck.addKey(recoType);

        relationshipResults = QueryListFactory.makeQuery(getICS(), sq, ck,
            getTableName());
      }
      else
      {
        relationshipResults = QueryListFactory
            .makeList(new SingleStringList(0, NAME));
      }

      // Each filter name gets all four lists, empty or not.
      fi.addFilter(filterName, attrResults, groupResults, groupResultsJustAsset,
          relationshipResults);

    }

    return fi;
  }

  /**
   * Deletes every filter row owned by any of the given templates, in batches.
   */
  public void deleteOwners(Map ownerIDs) throws AssetException
  {
    // Note this is a batched behavior, deleting up to 200 owners per statement
    StringBuffer sb = new StringBuffer();
    String value;
    int cnt = 0;
    // Owner ids are taken from the map's values, not its keys. Each value is checked as a numeric
    // id in executeDelete.
    for (Iterator it = ownerIDs.values().iterator(); it.hasNext();)
    {
      // The flush runs before the next value is added, so a batch is only sent once a further
      // value arrives. For example, 450 values give statements of 200, 200 and 50, and exactly 200
      // values give one statement after the loop.
      if (cnt == 200)
      {
        executeDelete(sb.toString());
        cnt = 0;
        sb = new StringBuffer();
      }
      value = (String) it.next();
      if (cnt > 0)
        sb.append(",");
      sb.append(value);
      cnt++;
    }
    // An empty map issues no statement at all.
    if (cnt > 0)
    {
      executeDelete(sb.toString());
    }
  }

  protected void executeDelete(String list) throws AssetException
  {
    executeSQL(DELETE_FROM_
        + getTableName() + _WHERE_ + TmplInheritanceOwnerid + " IN (" + toIdList(list) + ")");
  }

  private static String toIdLiteral(String id) throws AssetException
  {
    try
    {
      // Each id is parsed as a long and printed again, so only a plain number reaches the SQL
      // text. For example, " 42 " becomes "42" and "007" becomes "7". Null, blank or non-numeric
      // input raises AssetException instead.
      return Long.toString(Long.parseLong(id == null ? null : id.trim()));
    }
    catch (NumberFormatException e)
    {
      throw new AssetException("Invalid id: " + id);
    }
  }

  private static String toIdList(String list) throws AssetException
  {
    // A null or empty list becomes one empty id and so throws. "1, 2" yields "1,2". A trailing
    // comma is dropped by split, but a leading comma produces an empty id and throws.
    String[] ids = (list == null ? "" : list).split(",");
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < ids.length; i++)
    {
      if (i > 0)
        sb.append(",");
      sb.append(toIdLiteral(ids[i]));
    }
    return sb.toString();
  }
}
