/*
 * Stores manual recommendations in a database table, one row per owner asset, recommended asset
 * type and ID, confidence and optional bucket. install creates the table through the catalog
 * manager and adds two indexes, and deinstall drops the table. setList replaces all rows of one
 * owner, and getList, getBuckets and getTypedQueryList read them back. addAssetRef, addAssetRefs,
 * clearAssetRef and deleteOwners find or remove rows by recommended asset or by owner. Every ID
 * put into SQL text first goes through sqlID, which parses it as a long, so a non-numeric ID
 * raises AssetException instead of reaching the query.
 */
package com.zalralix.gator.relationships;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.SimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.util.Properties;

import java.util.Iterator;
import java.util.Map;

/**
 * Database storage for manual recommendations.
 */

public class ManualRecTable extends BaseTable
{
    /**
     * Instance name without the _ManRec suffix; addAssetRef and addAssetRefs store it as the value
     * for each owner they find.
     */
    private String assetName;

    // Column names
    private static final String
        OwnerIDField       = "ownerid",
        BucketField        = "bucketname",
        AssetTypeField     = "assettype",
        AssetIDField       = "assetid",
        ConfidenceField    = "confidence";
    /**
     * Column type for the owner and recommended asset IDs; the owner column is NOT NULL, while the
     * asset ID column takes the configured null keyword.
     */
    private static final String ctObjectType = "BIGINT";
    /**
     * ASSETID and CONFIDENCE name the columns in getTypedQueryList's select list; the other two
     * are SQL fragments joined by executeDelete.
     */
    protected static final String
        ASSETID          = "assetid",
        CONFIDENCE       = "confidence",
        DELETE_FROM_     = "DELETE FROM ",
        _WHERE_          = " WHERE ";

    public ManualRecTable(ICS ics, String instanceName)
    {
        // The table name is the instance name with _ManRec appended, so instance Foo uses table
        // Foo_ManRec.
        super(ics, instanceName + "_ManRec");
        assetName = instanceName;
    }

    public void install(String aclList) throws AssetException
    {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");

        // The null, varchar and numeric keywords come from properties so the column definitions
        // follow the configured database.
        String nullValue     = Properties.getRequiredProperty(getICS(), "cc.null");
        String varcharValue  = Properties.getRequiredProperty(getICS(), "cc.varchar");
        String numericValue  = Properties.getRequiredProperty(getICS(), "cc.numeric");
        Properties.getRequiredProperty(getICS(), "cc.primary");

        // Columns are passed as numbered colnameN and colvalueN pairs; confidence is numeric with
        // precision 20 and scale 3, so at most three decimal places are kept.
        list.setValString("colname0", OwnerIDField);
        list.setValString("colvalue0", ctObjectType+" NOT NULL");
        list.setValString("colname1", AssetTypeField);
        list.setValString("colvalue1", varcharValue + "(32) " + nullValue);
        list.setValString("colname2", AssetIDField);
        list.setValString("colvalue2", ctObjectType + " " + nullValue);
        list.setValString("colname3", ConfidenceField);
        list.setValString("colvalue3", numericValue + "(20,3) " + nullValue);
        list.setValString("colname4", BucketField);
        list.setValString("colvalue4", varcharValue + "(32) " + nullValue);
        callCatalogManager(list);
        
        // Create indices for performance
    	executeSQL("CREATE INDEX I" + getICS().genID(true)+ " ON " +  getTableName() + " (" + OwnerIDField + "," + BucketField + ")");
    	executeSQL("CREATE INDEX I" + getICS().genID(true)+ " ON " +  getTableName() + " (" + AssetIDField + ")");
    }

    public void deinstall() throws AssetException
    {
        // Drops the table through the catalog manager with the deletetable command.
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        callCatalogManager(list);
    }

    /** Null items indicates a clear operation. */
    public void setList(String assetID, IList tlist)
        throws NoSuchFieldException, AssetException
    {
        // Delete all rows that have this assetid
        StringBuilder ownerQueryBuffer = new StringBuilder();
        // Collects the row ids of every row owned by assetID and passes them to deleteSQL, so the
        // old list is removed before new rows are added; a null or empty tlist therefore just
        // clears the owner.
        ownerQueryBuffer.append("SELECT id FROM ").append(getTableName());
        ownerQueryBuffer.append(_WHERE_).append(OwnerIDField).append("=");
        ownerQueryBuffer.append(sqlID(assetID));
        deleteSQL(ownerQueryBuffer.toString(), "id");
        if (tlist == null || !tlist.hasData())
            return;
        FTValList list = new FTValList();
        list.setValString("ftcmd", "addrows");
        list.setValString("tablename", getTableName());
        int i;
        // Reads rows until moveToRow returns false; row i of tlist becomes fields suffixed with i,
        // such as assettype0 and assetid0 for the first row, in one addrows command.
        for (i = 0; tlist.moveToRow(3, i + 1); i++)
        {
            list.setValString(OwnerIDField + i, assetID);
            String recoType = tlist.getValue("assettype");
            String recoID = tlist.getValue("assetid");
            String confidence = tlist.getValue("confidence");
            String bucket  = tlist.getValue("bucket");
            list.setValString("assettype" + i, recoType);
            list.setValString("assetid" + i, recoID);
            list.setValString("confidence" + i, confidence);
            // A null or empty bucket leaves the bucketname field unset for that row.
            if ((bucket != null) && (bucket.length() > 0))
                list.setValString(BucketField + i, bucket);
        }
        // Skips the addrows call when no row was read from tlist.
        if (i > 0)
            callCatalogManager(list);
    }

    public IList getList(String assetID) throws AssetException
    {
        StringBuilder sb = new StringBuilder();
		// The aliases assettype, assetid, confidence and bucket are the names setList and
		// ManualRecs.readList read, so a result from getList can be passed to either of them.
		sb.append("SELECT ").append(AssetTypeField).append(" AS assettype,");
		sb.append(AssetIDField).append(" AS assetid,");
		sb.append(ConfidenceField).append(" AS confidence,");
		sb.append(BucketField).append(" AS bucket").append(" FROM ");
		sb.append(this.getTableName()).append(" WHERE ");
		sb.append(OwnerIDField).append("=");
		sb.append(sqlID(assetID));
		String query = sb.toString();
		return querySQL(query);
    }
    
    public IList getBuckets(String assetID) throws AssetException
    {
        StringBuilder sb = new StringBuilder();
		// Returns each distinct bucket of the owner once, including one null entry for rows stored
		// without a bucket.
		sb.append("SELECT DISTINCT ").append(BucketField).append(" AS bucket FROM ");
		sb.append(this.getTableName()).append(" WHERE ");
		sb.append(OwnerIDField).append("=");
		sb.append(sqlID(assetID));
		String query = sb.toString();
		return querySQL(query);
    }

    /**
     * Generate query list corresponding to recommended items.
     */
    public ITypedQueryList getTypedQueryList(String assetID, String bucket) throws AssetException
    {
        StringBuilder sb;
        // Find asset types
        sb = new StringBuilder();
        // Finds the owner's distinct recommended asset types first, because one query is built for
        // each type.
        sb.append("SELECT DISTINCT ").append(AssetTypeField).append(" FROM ");
        sb.append(this.getTableName()).append(" WHERE ");
        sb.append(OwnerIDField).append("=");
        sb.append(sqlID(assetID));
        IList typeList = querySQL(sb.toString());

        // Now create a query list for each
        IQueryListHash qlh = TypedQueryListFactory.makeQueryListHash();

        // Cache key
        ICacheKeys ck = QueryListFactory.makeCacheKey();
        // All queries built below share this cache key made from the table name.
        ck.addKey(getTableName());

        try
        {
            for (int i = 0;
                 typeList.moveToRow(3, i + 1);
                 i++)
            {
                String assetTypeName = typeList.getValue(AssetTypeField);
                // Selects the owner's rows of one asset type, either in the given bucket or, when
                // bucket is null, rows with no bucket. Grouping by asset ID with MAX confidence
                // means an asset stored several times appears once with its highest score.
                SimpleQuery sq = new SimpleQuery(false, getTableName(),
                  OwnerIDField + "=" + sqlID(assetID) + " AND " +
                  AssetTypeField + "=" + quoteSQLString(assetTypeName) + " AND " +
                  ((bucket == null)?( BucketField + " IS NULL"):
                  	(BucketField + "=" + quoteSQLString(bucket))) + " GROUP BY " + AssetIDField );
                 
                sq.addColumn("assetid", ASSETID);
                sq.addColumn("confidence", "MAX(" + CONFIDENCE + ")");
                IQueryList ql = QueryListFactory.makeQuery(getICS(), sq, ck, getTableName());
                // Each query is stored under its asset type name, and makeTyped joins them under
                // the assettype column.
                qlh.add(assetTypeName, ql);
            }
        } catch (NoSuchFieldException e)
        {
            // Sets the ICS error number before throwing, so callers that check it also see the
            // failure.
            getICS().SetErrno(-13050);
            throw new AssetException("Missing field: " + e.getMessage());
        }
        return TypedQueryListFactory.makeTyped(AssetTypeField, qlh);
    }

    /**
     * For a series of independent manual list assets, see which
     * contain a reference to a certain assetid.
     */
    public void addAssetRef(FTValList assets, String assetType, 
            String assetID)
            throws AssetException
    {
        StringBuilder sb;
        sb = new StringBuilder();

        sb.append("SELECT DISTINCT ").append(OwnerIDField).append(" FROM ");
        sb.append(this.getTableName()).append(" WHERE ");
        sb.append(AssetTypeField).append("=").append(quoteSQLString(assetType));
        sb.append(" AND ").append(AssetIDField).append("=").append(sqlID(assetID));
        IList x = querySQL(sb.toString());
        if (!x.hasData()) return;
        try
        {
            // Steps through rows by count; moveTo positions are 1-based, so i of 0 reads row 1.
            for (int i = 0; i < x.numRows(); i++)
            {
                x.moveTo(i + 1);
                String owner = x.getValue(OwnerIDField);
                // Records each matching owner as a key in assets, with this table's instance name
                // as its value.
                assets.setValString(owner, assetName);
            }
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
            getICS().SetErrno(-13050);
            throw new AssetException(e.getMessage(), false);
        }
    }

    /**
     * For a series of independent manual list assets, see which
     * contain a reference to any of a list of assetids.
     */
    public void addAssetRefs(FTValList assets, String assetIDList)
            throws AssetException
    {
        StringBuilder sb;
        sb = new StringBuilder();

        sb.append("SELECT DISTINCT ").append(OwnerIDField).append(" FROM ");
        sb.append(this.getTableName()).append(" WHERE ");
        // sqlIDList parses every comma-separated ID, so one non-numeric entry makes the call fail
        // with AssetException before the query runs.
        sb.append(AssetIDField).append(" IN (").append(sqlIDList(assetIDList)).append(")");
        IList x = querySQL(sb.toString());
        if (!x.hasData()) return;
        try
        {
            for (int i = 0; x.moveToRow(3, i + 1); i++)
            {
                String owner = x.getValue(OwnerIDField);
                assets.setValString(owner, assetName);
            }
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
            getICS().SetErrno(-13050);
            throw new AssetException(e.getMessage(), false);
        }
    }

    /** Remove any manual recommendations to this asset from other assets */
    public void clearAssetRef(String assetType, String assetID)
            throws  AssetException
    {
        StringBuilder sb;
        sb = new StringBuilder();
        // Deletes, by row id, every row that recommends this asset type and ID, whatever its owner
        // or bucket.
        sb.append("SELECT id FROM ").append(this.getTableName());
        sb.append(" WHERE ").append(AssetTypeField).append("=");
        sb.append(quoteSQLString(assetType));
        sb.append(" AND ");
        sb.append(AssetIDField).append("=").append(sqlID(assetID));
        deleteSQL(sb.toString(), "id");
    }

    /** Delete all rows belonging to the given owners. */
    public void deleteOwners(Map ownerIDs) throws AssetException
    {
        // Break into chunks of 200 and delete.
        StringBuffer sb = new StringBuffer();
        // i counts the IDs in the current chunk; at 200 the chunk is sent before the next ID is
        // appended, so 450 owners give deletes of 200, 200 and 50.
        int i = 0;
        // Owner IDs are taken from the map's values; its keys are ignored.
        Iterator enoom = ownerIDs.values().iterator();
		while (enoom.hasNext())
		{
			if (i == 200) {
				executeDelete(sb.toString());
				i = 0;
				sb = new StringBuffer();
			}

			String id = (String)enoom.next();
			if (i > 0)
				sb.append(",");
			sb.append(id);
			i++;
		}
        // Sends the last partial chunk; an empty map sends no delete at all.
        if (i > 0) executeDelete(sb.toString());
    }

    protected void executeDelete(String list) throws AssetException
    {
        // sqlIDList parses the comma-joined chunk again, so each value in the map must be a
        // numeric ID string.
        executeSQL(DELETE_FROM_ + getTableName() + _WHERE_ + OwnerIDField +
                " IN (" + sqlIDList(list) + ")");
    }

    private static String sqlID(String id) throws AssetException
    {
        if (id != null)
        {
            try
            {
                // Trims the ID, parses it as a long and prints it back, so " 0042 " becomes "42"
                // and only a plain integer reaches the SQL text.
                return Long.toString(Long.parseLong(id.trim()));
            } catch (NumberFormatException e)
            {
                // reported below
            }
        }
        // Reached for null and for any text that does not parse as a long, including numbers
        // outside the long range.
        throw new AssetException("Invalid asset id: " + id);
    }

    private static String sqlIDList(String ids) throws AssetException
    {
        if (ids == null)
            throw new AssetException("Invalid asset id list: null");
        StringBuilder sb = new StringBuilder();
        // Splits on commas and checks each part, so "1, 2" gives "1,2", while "1,,2" is rejected
        // because its middle part is empty.
        for (String id : ids.split(","))
        {
            if (sb.length() > 0)
                sb.append(",");
            sb.append(sqlID(id));
        }
        return sb.toString();
    }
}
