package com.zalralix.gator.common;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.SingleStringList;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.AssetListResult;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * Holds attribute values keyed by cs_ownerid, cs_attrid and cs_ordinal. An attribute with storage
 * method 0 keeps its values in this table. Any other storage method reads them from the
 * attribute's external table, joined through extIDColumn.
 */
public class AttributeValue extends BaseTable
{
  protected IAttributeManager attrManager = null;
  protected String AttributeValueTableName = null;
  /**
   * Must be set before any external-storage method runs. When it is null those methods set an
   * error number and throw.
   */
  protected String extIDColumn = null;

  /**
   * Count the values of an attribute.
   *
   * @param ProductIDList  list of asset ids to query against, or null to not use
   * @param attributeID    attribute id to query against
   * @param immediateOnly  true to only count values that do not come from an asset group
   * @return int   the number of values of <attributeID> associated with these asset ids
   * @throws AssetException when the attribute is stored externally and no external id column is set
   */
  public int countAttributeValue(IQueryList ProductIDList, String attributeID, boolean immediateOnly) throws AssetException, NoSuchFieldException
  {
    
    IAttributeData ai = attrManager.getFastData(attributeID);
    
    IQuery query = (ProductIDList == null) ? null : ProductIDList.getQuery();
    boolean distinct = checkDistinct(ai);

    // Storage method 0 means the values live in this table. Every other method goes to the
    // external branch.
    if(ai.getStorageMethod() == 0)
    {
      // values are stored in this table
      
      String attrColName = getMatchColumn(ai.getType());
      CompositeString whereClause;
      String lookupValueSQL;
      String tables;
      if(query == null)
      {
        // no join
        whereClause = ProductIDList == null ? null : getWhereClauseFromList(ProductIDList.getResults(), "cs_ownerid");
        // COUNT takes ordinal and value together, so with distinct set, equal values at different
        // ordinals still count separately.
        lookupValueSQL = "SELECT COUNT("+(distinct?"DISTINCT ":"")+"cs_ordinal"+","+attrColName+") AS countvar FROM " + getTableName() + 
          " WHERE cs_attrid=" + numericId(attributeID) + " AND cs_islegal IS NULL" + (immediateOnly?" AND cs_assetgroupid IS NULL":"") + 
          (whereClause==null? "" : (" AND "+whereClause.createString(0)));
        tables = null;
      }
      else
      {
        // we join, to build the query correctly we need the table's key
        int tid = query.getMaxIDCount();
        // The alias index comes from the outer query's id count. The exists clause below must name
        // this same alias so that cs_ownerid is tied to that query's assetid.
        String talias = "j"+tid;
        whereClause = query.getExistsClause(new CompositeString(new CompositeStringBuffer().
          append(talias).append(".").append("cs_ownerid")), "assetid");
        lookupValueSQL = "SELECT COUNT("+(distinct?"DISTINCT ":"")+"cs_ordinal"+","+attrColName+") AS countvar FROM " + getTableName() + " " + talias +
          " WHERE cs_attrid=" + numericId(attributeID) + " AND cs_islegal IS NULL" + (immediateOnly?" AND cs_assetgroupid IS NULL":"") + 
          (whereClause==null? "" : (" AND "+whereClause.createString(0)));
        // The list's cache keys stand for the joined tables, so the cached count is tied to them.
        // Without a join, null is passed and only the default applies.
        tables = ProductIDList.getCacheKeys().getKeyString();
      }
      return countSQL(lookupValueSQL, tables, true);
    }
    else
    {
      // values are stored in an external table
      if(extIDColumn == null)
      {
        // unexpected
        getICS().SetErrno(-13105);
        FTValList ftvl = new FTValList();
        ftvl.setValString("attrid", getAttributeName(attributeID));
        throw new AssetException(XcelErrorCode.translate(getICS(), ftvl, "FlexAssetRemoteIllegal"), false);
      }
      else
      {
        String externalTableName = ai.getExternalTable();
        if(query == null)
        {
          String externalProductID = ai.getExternalProductIDColumn();
          String externalColumn = ai.getExternalColumn();
          CompositeString whereClause = ProductIDList == null ? null : getWhereClauseFromList(ProductIDList.getResults(), "a.id");
          // The values come from column b of the external table, so only those are counted. This
          // table only supplies the link from a.extIDColumn to the external product id.
          String lookupValueSQL = "SELECT COUNT("+(distinct?"DISTINCT ":"")+"b."+externalColumn+") AS countvar FROM " + AttributeValueTableName + " a," + externalTableName +
            " b WHERE a."+extIDColumn+"=b."+externalProductID + (whereClause==null? "" : (" AND "+whereClause.createString(0)));
          // Both tables are listed so that a change to either one affects the cached count.
          String tables = externalTableName + "," + AttributeValueTableName;
          return countSQL(lookupValueSQL, tables, true);
        }
        else
        {
          String externalProductID = ai.getExternalProductIDColumn();
          String externalColumn = ai.getExternalColumn();

          int tid = query.getMaxIDCount();
          String talias = "j"+tid;
          CompositeString whereClause = query.getExistsClause(new CompositeString(new CompositeStringBuffer().
            append(talias).append(".").append("cs_ownerid")), "assetid");
          String lookupValueSQL = "SELECT COUNT("+(distinct?"DISTINCT ":"")+"b."+externalColumn+") AS countvar FROM " + AttributeValueTableName + " " + talias + "," + externalTableName +
            " b WHERE "+talias+"."+extIDColumn+"=b."+externalProductID + (whereClause==null? "" : (" AND "+whereClause.createString(0)));
          String tables = externalTableName + "," + AttributeValueTableName +","+ProductIDList.getCacheKeys().getKeyString();
          return countSQL(lookupValueSQL, tables, true);
        }
      }
    }
  }


  /**
   * Look up the values of an attribute for a list of assets.
   */
  public IQueryList lookupAttributeValuesByAsset(IQueryList ProductIDList, String attributeID, boolean immediateOnly) throws AssetException, NoSuchFieldException
  {
    IAttributeData ai = attrManager.getFastData(attributeID);
    int attrType = ai.getType();

    boolean distinct = checkDistinct(ai);
    IQuery query = ProductIDList == null ? null : ProductIDList.getQuery();
    
    if(ai.getStorageMethod() == 0)
    {
      // values are stored in this table
      String attrColName = getMatchColumn(attrType);
      BetterSimpleQuery sq;
      ICacheKeys ck;
      CompositeStringBuffer sb = new CompositeStringBuffer();
      sb.append("cs_attrid").append("=").append(numericId(attributeID)).append(" AND ").append("cs_islegal").append(" IS NULL");
      if(immediateOnly)
        sb.append(" AND ").append("cs_assetgroupid").append(" IS NULL");
      CompositeString taliasDot;
      if(query==null)
      {
        // no join
        CompositeString talias = new CompositeString(new CompositeStringBuffer().append("j").appendReference(0));
        CompositeString tablenamePlusTalias = new CompositeString(new CompositeStringBuffer().append(getTableName()).append(" ").append(talias));
        taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append("."));
        CompositeString whereClause = ProductIDList == null ? null : getWhereClauseFromList(ProductIDList.getResults(), "cs_ownerid");
        if(whereClause != null)
          sb.append(" AND ").append(whereClause);
        sq = new BetterSimpleQuery(distinct,tablenamePlusTalias,new CompositeString(sb),1);
        ck = null;
      }
      else
      {
        // join
        int tid = query.getMaxIDCount();
        CompositeString talias = new CompositeString(new CompositeStringBuffer().append("j").appendReference(tid));
        CompositeString tablenamePlusTalias = new CompositeString(new CompositeStringBuffer().append(getTableName()).append(" ").append(talias));
        taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append("."));
        CompositeString whereClause = query.getExistsClause(new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ownerid")), "assetid");
        if(whereClause != null)
          sb.append(" AND ").append(whereClause);
        // tid+1 is passed on, one past the index this table's alias took, so a later join cannot
        // reuse it.
        sq = new BetterSimpleQuery(distinct,tablenamePlusTalias,new CompositeString(sb),tid+1);
        ck = ProductIDList.getCacheKeys();
      }
      sq.addColumn("assetid",  new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ownerid")));
      sq.addColumn("ordinal",  new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ordinal")));
      sq.addColumn("value",  new CompositeString(new CompositeStringBuffer().append(taliasDot).append(attrColName)));
      // The rows are ordered by asset so that all values of one asset come out next to each other.
      return MakeQueryList(sq,ck,"ORDER BY assetid ASC");
    }
    else
    {
      // values are stored in an external table
      if(extIDColumn == null)
      {
        // unexpected
        getICS().SetErrno(-13105);
        FTValList ftvl = new FTValList();
        ftvl.setValString("attrid", getAttributeName(attributeID));
        throw new AssetException(XcelErrorCode.translate(getICS(), ftvl, "FlexAssetRemoteIllegal"), false);
      }
      else
      {
        BetterSimpleQuery sq;
        ICacheKeys ck;
        String externalTableName = ai.getExternalTable();
        String externalProductID = ai.getExternalProductIDColumn();
        String externalColumn = ai.getExternalColumn();
        CompositeStringBuffer sb = new CompositeStringBuffer();
        CompositeString taliasDot;
        if(query==null)
        {
          // no join
          CompositeString talias = new CompositeString(new CompositeStringBuffer().append("j").appendReference(0));
          CompositeString tablenamePlusTalias = new CompositeString(new CompositeStringBuffer().append(AttributeValueTableName).append(" ").append(talias));
          taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append("."));
          sb.append("b.").append(externalProductID).append("=").append(taliasDot).append(extIDColumn);
          CompositeString whereClause = ProductIDList == null ? null : getWhereClauseFromList(
            ProductIDList.getResults(), new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ownerid")));
          if(whereClause != null)
            sb.append(" AND ").append(whereClause);
          sq = new BetterSimpleQuery(distinct,new CompositeString(new CompositeStringBuffer().append(tablenamePlusTalias).append(",").append(externalTableName).append(" b")),new CompositeString(sb),1);
          // A new key set is made here, because the external table key is added below in both
          // branches.
          ck = QueryListFactory.makeCacheKey();
        }
        else
        {
          // join
          int tid = query.getMaxIDCount();
          CompositeString talias = new CompositeString(new CompositeStringBuffer().append("j").appendReference(tid));
          CompositeString tablenamePlusTalias = new CompositeString(new CompositeStringBuffer().append(AttributeValueTableName).append(" ").append(talias));
          taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append("."));
          sb.append("b.").append(externalProductID).append("=").append(taliasDot).append(extIDColumn);
          CompositeString whereClause = query.getExistsClause(new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ownerid")), "assetid");
          if(whereClause != null)
            sb.append(" AND ").append(whereClause);
          sq = new BetterSimpleQuery(distinct,new CompositeString(new CompositeStringBuffer().append(tablenamePlusTalias).append(",").append(externalTableName).append(" b")),new CompositeString(sb),tid+1);
          ck = ProductIDList.getCacheKeys();
        }
        sq.addColumn("assetid", new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ownerid")));
        sq.addColumn("value",   new CompositeString(new CompositeStringBuffer().append("b.").append(externalColumn)));
        // External tables have no ordinal, so an empty literal is selected. This keeps the same
        // three columns as the internal branch.
        sq.addColumn("ordinal", new CompositeString(new CompositeStringBuffer().append("''")));
        // The external table is added to the keys so cached results depend on it as well.
        ck.addKey(externalTableName);
        return MakeQueryList(sq, ck, AttributeValueTableName, "ORDER BY assetid ASC");
      }
    }
  }


  /**
   * Count the values of an attribute, per asset, for a list of assets.
   */
  public int countAttributeValuesByAsset(IQueryList ProductIDList, String attributeID, boolean immediateOnly) throws AssetException, NoSuchFieldException
  {
    IAttributeData ai = attrManager.getFastData(attributeID);

    IQuery query = (ProductIDList == null) ? null : ProductIDList.getQuery();
    boolean distinct = checkDistinct(ai);

    if(ai.getStorageMethod() == 0)
    {
      // values are stored in this table
      String attrColName = getMatchColumn(ai.getType());
      CompositeString whereClause;
      String lookupValueSQL;
      String tables;
      if(query == null)
      {
        // no join
        whereClause = ProductIDList == null ? null : getWhereClauseFromList(ProductIDList.getResults(), "cs_ownerid");
        // cs_ownerid is inside COUNT, so the same value held by two assets counts twice. This
        // makes it a count per asset rather than of distinct values.
        lookupValueSQL = "SELECT COUNT("+(distinct?"DISTINCT ":"")+"cs_ordinal"+","+attrColName+","+"cs_ownerid"+") AS countvar FROM " + getTableName() + 
          " WHERE " + (whereClause==null? "" : (whereClause.createString(0) + " AND "))+ "cs_attrid=" + numericId(attributeID) + 
          " AND cs_islegal IS NULL" + (immediateOnly?" AND cs_assetgroupid IS NULL":"");
        tables = null;
      }
      else
      {
        // we join, to build the query correctly we need the table's key
        int tid = query.getMaxIDCount();
        String talias = "j"+tid;
        whereClause = query.getExistsClause(new CompositeString(new CompositeStringBuffer().
          append(talias).append(".").append("cs_ownerid")), "assetid");
        lookupValueSQL = "SELECT COUNT("+(distinct?"DISTINCT ":"")+"cs_ordinal"+","+attrColName+","+"cs_ownerid"+") AS countvar FROM " + getTableName() + " " + talias +
          " WHERE " + (whereClause==null? "" : (whereClause.createString(0) + " AND "))+ "cs_attrid=" + numericId(attributeID) + " AND cs_islegal IS NULL" + (immediateOnly?" AND cs_assetgroupid IS NULL":"");
        tables = ProductIDList.getCacheKeys().getKeyString();
      }
      return countSQL(lookupValueSQL, tables, true);
    }
    else
    {
      // values are stored in an external table
      if(extIDColumn == null)
      {
        // unexpected
        getICS().SetErrno(-13105);
        FTValList ftvl = new FTValList();
        ftvl.setValString("attrid", getAttributeName(attributeID));
        throw new AssetException(XcelErrorCode.translate(getICS(), ftvl, "FlexAssetRemoteIllegal"), false);
      }
      else
      {
        String externalTableName = ai.getExternalTable();
        if(query == null)
        {
          String externalProductID = ai.getExternalProductIDColumn();
          String externalColumn = ai.getExternalColumn();
          CompositeString whereClause = ProductIDList == null ? null : getWhereClauseFromList(ProductIDList.getResults(), "a.cs_ownerid");
          // Each pair of owner and external value is counted once when distinct is set.
          String lookupValueSQL = "SELECT COUNT("+(distinct?"DISTINCT ":"")+"a."+"cs_ownerid"+"," + " b."+externalColumn+") AS countvar FROM " + AttributeValueTableName + " a," + externalTableName +
            " b WHERE b."+externalProductID+"=a."+extIDColumn + (whereClause==null? "" : (" AND "+whereClause.createString(0)));
          String tables = externalTableName + "," + AttributeValueTableName;
          return countSQL(lookupValueSQL, tables, true);
        }
        else
        {
          String externalProductID = ai.getExternalProductIDColumn();
          String externalColumn = ai.getExternalColumn();

          int tid = query.getMaxIDCount();
          String talias = "j"+tid;
          CompositeString whereClause = query.getExistsClause(new CompositeString(new CompositeStringBuffer().
            append(talias).append(".").append("cs_ownerid")), "assetid");
          String lookupValueSQL = "SELECT COUNT("+(distinct?"DISTINCT ":"")+talias+"."+"cs_ownerid"+"," + " b."+externalColumn+") AS countvar FROM " + AttributeValueTableName + " " + talias + "," + externalTableName +
            " b WHERE b."+externalProductID+"="+talias+"."+extIDColumn + (whereClause==null? "" : (" AND "+whereClause.createString(0)));
          String tables = externalTableName + "," + AttributeValueTableName +","+ProductIDList.getCacheKeys().getKeyString();
          return countSQL(lookupValueSQL, tables, true);
        }
      }
    }
  }

  public AssetListResult getMatchingAssetList(String site, ISearchState ss) throws AssetException
  {
    JoinQuery jq = getSpecifiedAssetQuery(ss);
    // A null query means nothing matches, and an empty result is returned. A query with no tables
    // gives a different result (1), which callers must tell apart from the empty one.
    if(jq == null)
      return new AssetListResult(0);
    if(jq.getTableCount() == 0)
      return new AssetListResult(1);
    // only do this if not the null set
    if(site != null)
    {
      TableID tid = jq.getCurrentTableID();
      // Rows whose pubid is the site or 0 both pass. The site id must be numeric or numericId
      // throws.
      CompositeString criteria = new CompositeString(new CompositeStringBuffer().append("(").append(tid.getIdentifier()).append(".").append("pubid").
        append("=").append(numericId(site)).append(" OR ").append(tid.getIdentifier()).append(".").append("pubid").append("=0)"));
      jq.addTable("AssetPublication", criteria, "assetid", "assetid", null);
    }
    BetterSimpleQuery queryObject = jq.getSimpleQuery(true);
    // The selected assetid comes from the column the join ends on.
    queryObject.addColumn("assetid", jq.getOutJoinColumn());
    ICacheKeys ck = QueryListFactory.makeCacheKey();
    jq.addCacheKeys(ck);
    return new AssetListResult(queryObject, ck);
  }

  public IQueryList GetMatchedProductList(String site, ISearchState ss, boolean immediateOnly) throws AssetException
  {
    JoinQuery jq = getSpecifiedAssetQuery(ss);
    // No match gives an empty single-column list. A query with no tables returns null instead, so
    // callers must check for null.
    if(jq == null)
      return QueryListFactory.makeList(new SingleStringList(0, "assetid"));
    if(jq.getTableCount() == 0)
      return null;
    // only do this if not the null set
    if(site != null)
    {
      TableID tid = jq.getCurrentTableID();
      CompositeStringBuffer criteria = new CompositeStringBuffer().append("(").append(tid.getIdentifier()).append(".").append("pubid").
          append("=").append(numericId(site)).append(" OR ").append(tid.getIdentifier()).append(".").append("pubid").append("=0)");
      jq.addTable("AssetPublication", new CompositeString(criteria), "assetid", "assetid", null);
    }
    if(immediateOnly)
    {
      TableID tid = jq.getCurrentTableID();
      CompositeString x = tid.getIdentifier();
      CompositeStringBuffer xb = new CompositeStringBuffer();
      // Joining this table on cs_ownerid with cs_assetgroupid IS NULL keeps only assets that have
      // at least one value not coming from an asset group.
      xb.append(("("+x+"."+"cs_assetgroupid"+" IS NULL"+")"));
      jq.addTable(getTableName(), new CompositeString(xb), "cs_ownerid", "cs_ownerid");
    }
    BetterSimpleQuery queryObject = jq.getSimpleQuery(true);
    queryObject.addColumn("assetid", jq.getOutJoinColumn());
    ICacheKeys ck = QueryListFactory.makeCacheKey();
    jq.addCacheKeys(ck);
    // The rows are ordered by assetid so the list comes out in a fixed order.
    return QueryListFactory.makeQuery(getICS(), queryObject, "ORDER BY assetid ASC", ck, null);
  }

  public int CountMatchedProductList(String site, ISearchState ss) throws AssetException
  {
    JoinQuery jq = getSpecifiedAssetQuery(ss);
    // 0 means nothing matches. -1 is returned for a query with no tables, so callers cannot treat
    // this result as a plain count.
    if(jq == null)
      return 0;
    if(jq.getTableCount() == 0)
      return -1;
    // only do this if not the null set
    if(site != null)
    {
      TableID tid = jq.getCurrentTableID();
      CompositeString criteria = new CompositeString(new CompositeStringBuffer().append("(").append(tid.getIdentifier()).append(".").append("pubid").
        append("=").append(numericId(site)).append(" OR ").append(tid.getIdentifier()).append(".").append("pubid").append("=0)"));
      jq.addTable("AssetPublication", criteria, "assetid", "assetid", null);
    }
    // COUNT DISTINCT makes an asset reached through several joined rows count once.
    CompositeString query = jq.getQuery(new CompositeString(new CompositeStringBuffer().
      append("COUNT(DISTINCT ").append(jq.getOutJoinColumn()).append(") AS countvar")));
    // The query text and the table list are built from the same reference index, so the resolved
    // aliases and cache table names agree.
    int index = 0;
    return countSQL(query.createString(index), jq.getTables().createString(index), true);
  }

  /**
   * Give the numeric form of an id for use in a where clause.
   */
  private static String numericId(String id)
  {
    // Parsing to a long means only a plain integer ever reaches the SQL text, for example " 0123 "
    // becomes "123". Non-numeric input throws NumberFormatException and null throws
    // NullPointerException, so no query is built.
    return String.valueOf(Long.parseLong(id.trim()));
  }

  /**
   * Build a "cs_attrid IN (...)" clause from the assetid column of the list;
   * an empty list gives a clause that is always false.
   */
  private CompositeString buildAttrWhereClause(IList attrList, CompositeString tableName) throws NoSuchFieldException
  {
    // An empty list would give "IN ()", which is not valid SQL. The always-false "0>1" keeps the
    // clause valid and matches no rows.
    if(!attrList.hasData())
      return new CompositeString(new CompositeStringBuffer().append("0>1"));
    CompositeStringBuffer sb = new CompositeStringBuffer();
    int i;
    if(tableName != null)
    {
      sb.append(tableName);
      sb.append(".");
    }
    
    sb.append("cs_attrid");
    sb.append(" IN ");
    sb.append("(");
    // Rows are read from 1 upward until moveToRow reports no such row. The comma goes before every
    // value except the first.
    for(i=0;attrList.moveToRow(3,i+1);i++)
    {
      String av = attrList.getValue("assetid");
      if(i != 0)
        sb.append(",");
      sb.append(av);
    }
    sb.append(")");
    return new CompositeString(sb);
  }
}
