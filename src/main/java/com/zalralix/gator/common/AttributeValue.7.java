package com.zalralix.gator.common;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * Reads attribute values for the assets a search state selects, by joining the value table
 * returned by getTableName() onto the asset query from getSpecifiedAssetQuery. When an attribute's
 * storage method is not 0, its values are read through AttributeValueTableName and an external
 * table instead.
 */
public class AttributeValue extends BaseTable
{
    protected String AttributeValueTableName = null;
    protected IAttributeManager attrManager = null;
    protected String extIDColumn = null;
    /**
     * When false, textvalue is neither selected nor used as a fallback, so a row whose only value
     * is in textvalue comes back with an empty or null value.
     */
    protected boolean textDistinct = false;

    /**
     * Only text that parses as a long reaches the SQL, in canonical form: " 0042 " becomes "42".
     * Null, non-numeric or out-of-range input throws before any query is built.
     */
    private static String numericId(String id)
    {
        return Long.toString(Long.parseLong(id.trim()));
    }

    public IQueryList GetMatchedMultipleValues(String site, ISearchState ss, IList attrList, boolean immediateOnly) throws AssetException, NoSuchFieldException
    {
        JoinQuery jq;
        jq = getSpecifiedAssetQuery(ss);

        // No asset query means no query is run and an empty list is returned.
        if (jq == null)
        {
            return QueryListFactory.makeList(new DoubleStringList(0, "attrid", "value"));
        }

        ICacheKeys ck = null;

        if (site != null)
        {
            // Rows with pubid 0 also pass, whatever the site. AssetPublication is added to the
            // cache key so cached results depend on that table too.
            TableID tid = jq.getCurrentTableID();
            CompositeString criteria = new CompositeString(new CompositeStringBuffer().append("(").append(tid.getIdentifier()).append(".").append("pubid").append("=").append(numericId(site)).append(" OR ").append(tid.getIdentifier()).append(".").append("pubid").append("=0)"));
            jq.addTable("AssetPublication", criteria, "assetid", "assetid", null);
            ck = QueryListFactory.makeCacheKey();
            ck.addKey("AssetPublication");
        }


        // The identifier is read before addTable below because the where clause passed to that
        // call must already name the value table's columns through this prefix.
        TableID currentTid = jq.getCurrentTableID();
        CompositeString tableId = currentTid.getIdentifier();
        CompositeString prefix = new CompositeString(new CompositeStringBuffer().append(tableId).append("."));
        
        CompositeString attrCriteria = buildAttrWhereClause(attrList, tableId);

        CompositeStringBuffer sb = new CompositeStringBuffer();
        sb.append(prefix).append("cs_islegal").append(" IS NULL");
        // With immediateOnly, rows that have a cs_assetgroupid are left out.
        if (immediateOnly) {
            sb.append(" AND ").append(prefix).append("cs_assetgroupid").append(" IS NULL");
        }
        sb.append(" AND ").append(attrCriteria);
        CompositeString wherclause = new CompositeString(sb);
        jq.addTable(getTableName(),wherclause,"cs_ownerid","cs_ownerid");
        // Always a distinct query here. Each typed column is selected separately, so rows
        // differing in any of them stay separate.
        BetterSimpleQuery sq = jq.getSimpleQuery(true);
        sq.addColumn("urlvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("urlvalue")));
        sq.addColumn("stringvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("stringvalue")));
        sq.addColumn("intvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("intvalue")));
        sq.addColumn("floatvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("floatvalue")));
        sq.addColumn("datevalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("datevalue")));
        sq.addColumn("moneyvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("moneyvalue")));
        sq.addColumn("assetvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("assetvalue")));
        sq.addColumn("blobvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("blobvalue")));

        if (textDistinct)
        {
            sq.addColumn("textvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("textvalue")));
        }

        sq.addColumn("cs_attrid", new CompositeString(new CompositeStringBuffer().append(prefix).append("cs_attrid")));
        sq.addColumn("cs_ordinal", new CompositeString(new CompositeStringBuffer().append(prefix).append("cs_ordinal")));

        // Rows come back grouped by attribute.
        String ordby = "ORDER BY cs_attrid ASC";
        IList results = MakeQueryList(sq, ck, ordby).getResults();
        // A result without data gives a zero-row list rather than an error.
        int count = results.hasData() ? results.numRows() : 0;
        TripleStringList dsl = new TripleStringList(count, "attrid", "value", "ordinal");

        // Rows are 1-based, so row i+1 fills slot i. The loop ends at the first row moveToRow
        // cannot reach.
        for (int i = 0; results.moveToRow(3, i + 1); ++i) {
            // the value is the first non-empty typed value column
            String value = results.getValue("urlvalue");

            // The check order decides the value when several columns are set. With stringvalue ""
            // and intvalue "5", the value is "5". If every column is empty, the value is whatever
            // the last lookup returned.
            if (value == null || value.length() == 0)
            {
                value = results.getValue("stringvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("intvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("floatvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("datevalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("moneyvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("assetvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("blobvalue");
            }

            if (textDistinct && (value == null || value.length() == 0))
            {
                value = results.getValue("textvalue");
            }

            // The ordinal is passed through as text, so several values of one attribute keep their
            // order.
            dsl.setRow(i, results.getValue("cs_attrid"), value, results.getValue("cs_ordinal"));
        }

        return QueryListFactory.makeList(dsl);
    }

    public IQueryList GetMatchedMultipleValuesByAsset(String site, ISearchState ss, IList attrList, boolean immediateOnly) throws AssetException, NoSuchFieldException
    {
        JoinQuery jq;
        jq = getSpecifiedAssetQuery(ss);

        if (jq == null)
        {
            return QueryListFactory.makeList(new TripleStringList(0, "assetid", "attrid", "value"));
        }

        ICacheKeys ck = null;

        if (site != null)
        {
            TableID tid = jq.getCurrentTableID();
            CompositeString criteria = new CompositeString(new CompositeStringBuffer().append("(").append(tid.getIdentifier()).append(".").append("pubid").append("=").append(numericId(site)).append(" OR ").append(tid.getIdentifier()).append(".").append("pubid").append("=0)"));
            jq.addTable("AssetPublication", criteria, "assetid", "assetid", null);
            ck = QueryListFactory.makeCacheKey();
            ck.addKey("AssetPublication");
        }

        TableID currentTid = jq.getCurrentTableID();
        CompositeString tableId = currentTid.getIdentifier();
        CompositeString prefix = new CompositeString(new CompositeStringBuffer().append(tableId).append("."));

        CompositeString attrCriteria = buildAttrWhereClause(attrList, tableId);
        CompositeStringBuffer sb = new CompositeStringBuffer();
        sb.append(prefix).append("cs_islegal").append(" IS NULL");
        if (immediateOnly) {
            sb.append(" AND ").append(prefix).append("cs_assetgroupid").append(" IS NULL");
        }
        sb.append(" AND ").append(attrCriteria);
        
        jq.addTable(getTableName(), new CompositeString(sb), "cs_ownerid", "cs_ownerid");
        BetterSimpleQuery sq = jq.getSimpleQuery(true);
        sq.addColumn("urlvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("urlvalue")));
        sq.addColumn("stringvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("stringvalue")));
        sq.addColumn("intvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("intvalue")));
        sq.addColumn("floatvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("floatvalue")));
        sq.addColumn("datevalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("datevalue")));
        sq.addColumn("moneyvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("moneyvalue")));
        sq.addColumn("assetvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("assetvalue")));
        sq.addColumn("blobvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("blobvalue")));

        if (textDistinct)
        {
            sq.addColumn("textvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("textvalue")));
        }

        sq.addColumn("cs_ownerid", new CompositeString(new CompositeStringBuffer().append(prefix).append("cs_ownerid")));
        sq.addColumn("cs_attrid", new CompositeString(new CompositeStringBuffer().append(prefix).append("cs_attrid")));
        sq.addColumn("cs_ordinal", new CompositeString(new CompositeStringBuffer().append(prefix).append("cs_ordinal")));

        // Rows are grouped by asset, then by attribute within each asset.
        String ordby = "ORDER BY cs_ownerid,cs_attrid ASC";
        IList results = MakeQueryList(sq, ck, ordby).getResults();
        int count = results.hasData() ? results.numRows() : 0;
        FourColumnStringList dsl = new FourColumnStringList(count, "assetid", "attrid", "value", "ordinal");

        for (int i = 0; results.moveToRow(3, i + 1); ++i) {
            // the value is the first non-empty typed value column
            String value = results.getValue("urlvalue");

            if (value == null || value.length() == 0)
            {
                value = results.getValue("stringvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("intvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("floatvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("datevalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("moneyvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("assetvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("blobvalue");
            }

            if (textDistinct && (value == null || value.length() == 0))
            {
                value = results.getValue("textvalue");
            }

            dsl.setRow(i, results.getValue("cs_ownerid"), results.getValue("cs_attrid"), value, results.getValue("cs_ordinal"));
        }

        return QueryListFactory.makeList(dsl);
    }

    public IQueryList lookupAttributeValuesByAsset(String site, ISearchState ss, String attributeID, boolean immediateOnly) throws AssetException, NoSuchFieldException
    {
        JoinQuery jq;
        jq = getSpecifiedAssetQuery(ss);

        if (jq == null)
        {
            return QueryListFactory.makeList(new DoubleStringList(0, "assetid", "value"));
        }

        ICacheKeys ck = null;

        if (site != null)
        {
            TableID tid = jq.getCurrentTableID();
            CompositeString criteria = new CompositeString(new CompositeStringBuffer().append("(").append(tid.getIdentifier()).append(".").append("pubid").append("=").append(numericId(site)).append(" OR ").append(tid.getIdentifier()).append(".").append("pubid").append("=0)"));
            jq.addTable("AssetPublication", criteria, "assetid", "assetid", null);

            ck = QueryListFactory.makeCacheKey();
            ck.addKey("AssetPublication");
        }

        // The attribute's type picks the value column, and its data decides whether the query is
        // distinct.
        IAttributeData ai = attrManager.getFastData(attributeID);
        int attrType = ai.getType();
        boolean distinct = checkDistinct(ai);

        // Storage method 0 keeps values in this table. Any other method reads them from an
        // external table.
        if (ai.getStorageMethod() == 0)
        {
            String attrColName = getMatchColumn(attrType);
            TableID currentTid = jq.getCurrentTableID();
            CompositeString tableId = currentTid.getIdentifier();
            CompositeString prefix = new CompositeString(new CompositeStringBuffer().append(tableId).append("."));
            CompositeStringBuffer sb = new CompositeStringBuffer();
            // The attribute id is filtered in the where clause, so only one attribute's rows are
            // joined.
            sb.append(prefix).append("cs_attrid").append("=").append(numericId(attributeID))
              .append(" AND ").append(prefix).append("cs_islegal").append(" IS NULL");
            if (immediateOnly) {
                sb.append(" AND ").append(prefix).append("cs_assetgroupid").append(" IS NULL");
            }
            jq.addTable(getTableName(), new CompositeString(sb), "cs_ownerid", "cs_ownerid");

            BetterSimpleQuery sq = jq.getSimpleQuery(distinct);
            sq.addColumn("assetid", new CompositeString(new CompositeStringBuffer().append(prefix).append("cs_ownerid")));
            sq.addColumn("ordinal", new CompositeString(new CompositeStringBuffer().append(prefix).append("cs_ordinal")));
            sq.addColumn("value", new CompositeString(new CompositeStringBuffer().append(prefix).append(attrColName)));

            return MakeQueryList(sq, ck, "ORDER BY assetid ASC");
        }
        else
        {
            // External values need extIDColumn to reach AttributeValueTableName. Without it, the
            // error number is set and an AssetException naming the attribute is thrown.
            if (extIDColumn == null)
            {
                getICS().SetErrno(- 13105);
                FTValList errArgs=new FTValList();errArgs.setValString("attrid", getAttributeName(attributeID));
throw new AssetException(XcelErrorCode.translate(getICS(), errArgs,"FlexAssetRemoteIllegal"),false);
            }

            String externalTableName = ai.getExternalTable();
            String externalProductID = ai.getExternalProductIDColumn();
            String externalColumn = ai.getExternalColumn();

            // Without a site no key exists yet. The external table still has to be in the key so
            // cached results depend on it.
            if (ck == null)
            {
                ck = QueryListFactory.makeCacheKey();
            }

            ck.addKey(externalTableName);

            // Read before the joins below, so it still names the asset id column of the original
            // query.
            CompositeString outColumn = jq.getOutJoinColumn();
            jq.addTable(AttributeValueTableName, null, "id", extIDColumn);

            TableID currentTid = jq.getCurrentTableID();
            // Read just before the external table is added. The value column below is prefixed
            // with it, so it refers to that table.
            CompositeString tableId = currentTid.getIdentifier(); 
            jq.addTable(externalTableName, null, externalProductID, externalProductID, AttributeValueTableName);
            BetterSimpleQuery sq = jq.getSimpleQuery(distinct);
            sq.addColumn("assetid", outColumn);
            sq.addColumn("value", new CompositeString(new CompositeStringBuffer().append(tableId).append(".").append(externalColumn)));
            // External values carry no ordinal. An empty literal keeps the same assetid, value and
            // ordinal columns as the stored case.
            sq.addColumn("ordinal", new CompositeString(new CompositeStringBuffer().append("''")));

            return MakeQueryList(sq, ck, "ORDER BY assetid ASC");
        }
    }

    public IQueryList GetMatchedValues(String site, ISearchState ss, String attributeID, boolean immediateOnly) throws AssetException
    {
        JoinQuery jq;
        // The attribute is looked up before the null check, so the lookup runs even when no assets
        // match.
        IAttributeData ai = attrManager.getFastData(attributeID);
        jq = getSpecifiedAssetQuery(ss);

        if (jq == null)
        {
            return QueryListFactory.makeList(new DoubleStringList(0, "value", "ordinal"));
        }

        ICacheKeys ck = null;

        if (site != null)
        {
            TableID tid = jq.getCurrentTableID();
            CompositeString criteria = new CompositeString(new CompositeStringBuffer().append("(").append(tid.getIdentifier()).append(".").append("pubid").append("=").append(numericId(site)).append(" OR ").append(tid.getIdentifier()).append(".").append("pubid").append("=0)"));
            jq.addTable("AssetPublication", criteria, "assetid", "assetid", null);
            ck = QueryListFactory.makeCacheKey();
            ck.addKey("AssetPublication");
        }

        boolean distinct = checkDistinct(ai);

        if (ai.getStorageMethod() == 0)
        {
            String attrColName = getMatchColumn(ai.getType());
            TableID tid = jq.getCurrentTableID();
            CompositeString tableId = tid.getIdentifier();
            CompositeString prefix = new CompositeString(new CompositeStringBuffer().append(tableId).append("."));
            CompositeStringBuffer sb = new CompositeStringBuffer();
            sb.append(prefix).append("cs_islegal").append(" IS NULL");
            if (immediateOnly) {
                sb.append(" AND ").append(prefix).append("cs_assetgroupid").append(" IS NULL");
            }
            // The filter is placed last here. Only the rows of this attribute are joined.
            sb.append(" AND ").append(prefix).append("cs_attrid").append("=").append(numericId(attributeID));
            jq.addTable(getTableName(), new CompositeString(sb), "cs_ownerid", "cs_ownerid");
            BetterSimpleQuery sq = jq.getSimpleQuery(distinct);
            sq.addColumn("value", new CompositeString(new CompositeStringBuffer().append(prefix).append(attrColName)));
            sq.addColumn("ordinal", new CompositeString(new CompositeStringBuffer().append(prefix).append("cs_ordinal")));

            // No ORDER BY is given, so row order is left to the database.
            return MakeQueryList(sq, ck, null);
        }
        else if (extIDColumn == null)
        {
            getICS().SetErrno(- 13105);
             FTValList errArgs=new FTValList();errArgs.setValString("attrid", getAttributeName(attributeID));
throw new AssetException(XcelErrorCode.translate(getICS(), errArgs,"FlexAssetRemoteIllegal"),false);
        }

        String externalTableName = ai.getExternalTable();
        String externalProductID = ai.getExternalProductIDColumn();
        String externalColumn = ai.getExternalColumn();

        if (ck == null)
        {
            ck = QueryListFactory.makeCacheKey();
        }

        ck.addKey(externalTableName);
        jq.addTable(AttributeValueTableName, null, "id", extIDColumn);
        TableID tid = jq.getCurrentTableID();
        jq.addTable(externalTableName, null, externalProductID, externalProductID, AttributeValueTableName);

        BetterSimpleQuery sq = jq.getSimpleQuery(distinct);
        sq.addColumn("value", new CompositeString(new CompositeStringBuffer().append(tid.getIdentifier()).append(".").append(externalColumn)));
        sq.addColumn("ordinal", new CompositeString(new CompositeStringBuffer().append("''")));

        // This overload also receives AttributeValueTableName, unlike the stored case above.
        return MakeQueryList(sq, ck, AttributeValueTableName,null);
    }

    public int CountMatchedValues(String site, ISearchState ss, String attributeID, boolean immediateOnly) throws AssetException
    {
        CompositeStringBuffer columnSb;
        JoinQuery jq;
        jq = getSpecifiedAssetQuery(ss);

        if (jq == null)
        {
            return 0;
        }

        // Unlike the list queries, no cache key is built here. Only the site filter is added.
        if (site != null)
        {
            TableID tid = jq.getCurrentTableID();
            CompositeString criteria = new CompositeString(new CompositeStringBuffer().append("(").append(tid.getIdentifier()).append(".").append("pubid").append("=").append(numericId(site)).append(" OR ").append(tid.getIdentifier()).append(".").append("pubid").append("=0)"));
            jq.addTable("AssetPublication", criteria, "assetid", "assetid", null);
        }

        IAttributeData ai = attrManager.getFastData(attributeID);
        boolean distinct = checkDistinct(ai);

        if (ai.getStorageMethod() == 0)
        {
            String attrColName = getMatchColumn(ai.getType());
            TableID tid = jq.getCurrentTableID();
            CompositeString tableId = tid.getIdentifier();
            CompositeString prefix = new CompositeString(new CompositeStringBuffer().append(tableId).append("."));

            columnSb = new CompositeStringBuffer();
            
            // Counts (ordinal, value) pairs. With distinct, a pair repeated across assets is
            // counted once.
            columnSb.append("COUNT(");
            if (distinct) {
                columnSb.append("DISTINCT ");
            }
            columnSb.append(prefix).append("cs_ordinal").append(",").append(prefix).append(attrColName).append(") AS countvar");
            
            CompositeStringBuffer sb = new CompositeStringBuffer();
            sb.append(prefix).append("cs_islegal").append(" IS NULL");
            if (immediateOnly) {
                sb.append(" AND ").append(prefix).append("cs_assetgroupid").append(" IS NULL");
            }
            sb.append(" AND ").append(prefix).append("cs_attrid").append("=").append(numericId(attributeID));

            jq.addTable(getTableName(), new CompositeString(sb), "cs_ownerid", "cs_ownerid");
            
            // The count expression replaces the select list of the joined query. countSQL then
            // runs it with its table list.
            CompositeString matchedValueSQL = jq.getQuery(new CompositeString(columnSb));

            int baseIndex = 0;
            return countSQL(matchedValueSQL.createString(baseIndex), jq.getTables().createString(baseIndex), true);
        }
        else
        {
            if (extIDColumn == null)
            {
                getICS().SetErrno(- 13105);
                 FTValList errArgs=new FTValList();errArgs.setValString("attrid", getAttributeName(attributeID));
throw new AssetException(XcelErrorCode.translate(getICS(), errArgs,"FlexAssetRemoteIllegal"),false);
            }

            String externalTableName = ai.getExternalTable();
            String externalProductID = ai.getExternalProductIDColumn();
            String externalColumn = ai.getExternalColumn();
            jq.addTable(AttributeValueTableName, null, "id", extIDColumn);

            TableID tid = jq.getCurrentTableID();
            
            // The count covers only the external column, because no ordinal exists for external
            // values.
            columnSb = new CompositeStringBuffer();

            columnSb.append("COUNT(");
            if (distinct) {
                columnSb.append("DISTINCT ");
            }
            columnSb.append(tid.getIdentifier()).append(".").append(externalColumn).append(") AS countvar");
            // Added after tid was read, so the counted column refers to the external table.
            jq.addTable(externalTableName, null, externalProductID, externalProductID, AttributeValueTableName);

            CompositeString matchedValueSQL = jq.getQuery(new CompositeString(columnSb));

            int baseIndex = 0;
            return countSQL(matchedValueSQL.createString(baseIndex), jq.getTables().createString(baseIndex), true);
        }
    }

}
