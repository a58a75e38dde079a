/*
 * Keeps a catalog table that maps an asset type to an attribute type and an optional filter type,
 * and keeps the shared asset type definition cache in step with it. install and deinstall create
 * and drop the table through the catalog manager. add deletes then inserts, update edits the row
 * found by asset type or inserts one, and both remove and update then evict cached definitions
 * whose keys contain the asset type. Query methods look up by asset type or, in reverse, by
 * attribute type.
 */
package com.zalralix.gator.fatypemanager;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.ISyncHash;

import com.fatwire.assetapi.def.AssetTypeDefManager;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IFlexGroupTemplateTypeManager;
import com.zalralix.gator.util.Properties;

import java.util.HashSet;
import java.util.Set;

public class FlexGroupTemplateTypeManager extends BaseTable implements IFlexGroupTemplateTypeManager
{
    private static final String tableName = "FlexGrpTmplTypes";
    private static final String assetNameField = "assettype";
    private static final String attributeNameField = "assetattr";
    private static final String filterNameField = "assetfilter";
    private static final String ctObjectType = "BIGINT";

    public FlexGroupTemplateTypeManager(ICS ics)
    {
        super(ics, tableName);
    }

    public void install(String aclList) throws AssetException
    {
        FTValList args = new FTValList();
        args.setValString("ftcmd", "createtable");
        args.setValString("aclList", aclList);
        args.setValString("systable", "obj");
        args.setValString("tablename", getTableName());
        args.setValString("uploadDir", "\\");

        String nullKeyword = Properties.getRequiredProperty(getICS(), "cc.null");
        String	varcharKeyword = Properties.getRequiredProperty(getICS(), "cc.varchar");
        Properties.getRequiredProperty(getICS(), "cc.primary");

		// With a varchar keyword of VARCHAR, the first two columns become VARCHAR(32) NOT NULL,
		// while the filter column is VARCHAR(32) followed by the cc.null keyword instead of NOT
		// NULL.
		String varchar32 = varcharKeyword + "(32)";
        args.setValString("colname0", assetNameField);
        args.setValString("colvalue0", varchar32 + " NOT NULL");
        args.setValString("colname1", attributeNameField);
        args.setValString("colvalue1", varchar32 + " NOT NULL");
        args.setValString("colname2", filterNameField);
        args.setValString("colvalue2", varchar32 + " " + nullKeyword);
		
        callCatalogManager(args);
    }

    public void deinstall() throws AssetException
    {
        FTValList args = new FTValList();
        args.setValString("ftcmd", "deletetable");
        args.setValString("tablename", getTableName());

        callCatalogManager(args);
    }

    /**
     * remove runs first, so the old row is deleted and cache entries for assetType are evicted
     * before the new row goes in; a null filterType leaves the filter column out of the insert.
     */
    public void add(String assetType, String attributeType, String filterType) throws AssetException
    {
        remove(assetType);

        FTValList args = new FTValList();
        args.setValString("ftcmd", "addrow");
        args.setValString("tablename", getTableName());
        args.setValString(assetNameField, assetType);
        args.setValString(attributeNameField, attributeType);
        if (filterType != null) args.setValString(filterNameField, filterType);
        callCatalogManager(args);
    }

    /**
     * Null attributeType or filterType is omitted from the arguments, so an existing row keeps
     * those columns as they were. The cache is cleared only after the catalog call, so definitions
     * cached before the change are dropped.
     */
    public void update(String assetType, String attributeType, String filterType) throws AssetException
    {
        IList ilist = querySQL("SELECT * FROM " + getTableName() + " WHERE " + assetNameField + "=" + quoteSQLString(assetType));

        //update asset
        FTValList args = new FTValList();
        args.setValString("tablename", getTableName());
        args.setValString(assetNameField, assetType);

        if(attributeType!=null) args.setValString(attributeNameField, attributeType);
        if(filterType!=null) args.setValString(filterNameField, filterType);

        if(ilist.hasData())
        {
            try
            {
                // Moves the list to a row before its id is read; if several rows share the asset
                // type, only that one row is updated.
                ilist.moveToRow(3, 1);
                args.setValString("id",ilist.getValue("id"));
                args.setValString("ftcmd", "updaterow2");
                // When a filter type is supplied, the filter column name is also passed under
                // updaterowNullColumns alongside its new value.
                if(filterType!=null) args.setValString("updaterowNullColumns", filterNameField);
            }
            catch(NoSuchFieldException e)
            {
                e.printStackTrace();
                getICS().SetErrno(-13050);
                throw new AssetException(e.getMessage());
            }
        }
        else
        {
            args.setValString("ftcmd", "addrow");
        }
        callCatalogManager(args);
		_clearTypeCache(assetType);
    }

    /**
     * Evicts entries from the ICS synchronized hash named after AssetTypeDefManager. Matching is
     * by substring, so a typename of Article removes keys Article, ArticleDef and MyArticle alike.
     * Keys are collected first and removed in a second loop, so the key set is not changed while
     * it is being iterated. A null typename clears the whole hash.
     */
    private void _clearTypeCache(String typename)
    {
        ISyncHash assetTypeDefCache = getICS().GetSynchronizedHash(
				AssetTypeDefManager.class.getName(), true, -1, 1000, true, true);

		if(null != typename)
		{
			Set<String> keys = assetTypeDefCache.keySet();
			Set<String> removeKeys = new HashSet<String>();

			for(String key : keys)
			{
				if(key.contains(typename))	removeKeys.add(key);
			}

			for(String key : removeKeys)
			{
				assetTypeDefCache.remove(key);
			}
		}
		else
		{
			assetTypeDefCache.clear();
		}
    }

    public void remove(String assetType) throws AssetException
    {
        String sql = "DELETE FROM " + getTableName() + " WHERE " + assetNameField + "=" + quoteSQLString(assetType);
        executeSQL(sql);
		_clearTypeCache(assetType);
    }

    public IList getAll(String assetType) throws AssetException
    {
        // Aliases name the columns attributetype and filtertype for callers reading the list.
        String sql = "SELECT " + attributeNameField + " AS attributetype," +
                                    filterNameField + " AS filtertype" +
            " FROM " + getTableName() +
            " WHERE " + assetNameField + "=" + quoteSQLString(assetType);
        return querySQL(sql);
    }

    /**
     * Reverse lookup listing every asset type mapped to attributeType; the asset column keeps its
     * own name and the filter column is aliased to filtertype.
     */
    public IList getAllOfAttrType(String attributeType) throws AssetException
    {
        String sql = "SELECT " + assetNameField + " AS " + assetNameField + "," +
                                    filterNameField + " AS filtertype" +
            " FROM " + getTableName() +
            " WHERE " + attributeNameField + "=" + quoteSQLString(attributeType);
        return querySQL(sql);
    }

    /**
     * Reads the raw assetattr column from its own query rather than the attributetype alias from
     * getAll, and returns null when the asset type has no row.
     */
    public String getAttributeType(String assetType) throws AssetException
    {
        String attributeType;
        IList ilist = querySQL("SELECT " + attributeNameField +
            " FROM " + getTableName() +
            " WHERE " + assetNameField + "=" + quoteSQLString(assetType));

        if(!ilist.hasData())
            return null;

        try
        {
            attributeType = ilist.getValue(attributeNameField);
        }
        catch(NoSuchFieldException e)
        {
            getICS().SetErrno(-13050);
            throw new AssetException("Missing fields: " + e.getMessage());
        }

        return attributeType;
    }

}
