/*
 * Keeps a catalog table that maps an asset type to a template type, an attribute type and an
 * optional filter type, and keeps the shared asset type definition cache consistent with it.
 * install and deinstall create and drop the table through the catalog manager. add deletes any
 * existing row and inserts a fresh one, and update edits the row found by asset type or inserts
 * one; both update and remove then evict cached definitions whose keys contain the asset type.
 * getTemplateType and getAttributeType read single values through getAll and return null when
 * nothing matches.
 */
package com.zalralix.gator.fatypemanager;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.ISyncHash;

import com.fatwire.assetapi.def.AssetTypeDefManager;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IFlexTemplateTypeManager;
import com.zalralix.gator.util.Properties;

import java.util.HashSet;
import java.util.Set;

public class FlexTemplateTypeManager extends BaseTable implements IFlexTemplateTypeManager
{
    private static final String tableName = "FlexTmplTypes";
    private static final String assetNameField = "assettype";
    private static final String templateNameField = "assettemplate";
    private static final String attributeNameField = "assetattr";
    private static final String filterNameField = "assetfilter";
    private static final String ctObjectType = "BIGINT";

    public FlexTemplateTypeManager(ICS ics)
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

        // With a varchar keyword of VARCHAR, the asset, template and attribute columns become
        // VARCHAR(32) NOT NULL, and the filter column is VARCHAR(32) followed by the cc.null
        // keyword rather than NOT NULL.
        String varchar32 = varcharKeyword + "(32)";
        args.setValString("colname0", assetNameField);
        args.setValString("colvalue0", varchar32 + " NOT NULL");
        args.setValString("colname1", templateNameField);
        args.setValString("colvalue1", varchar32 + " NOT NULL");
        args.setValString("colname2", attributeNameField);
        args.setValString("colvalue2", varchar32 + " NOT NULL");
        args.setValString("colname3", filterNameField);
        args.setValString("colvalue3", varchar32 + " " + nullKeyword);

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
     * remove runs first, so the previous row for assetType is deleted and its cache entries
     * evicted before the insert; repeated calls leave one row. A null filterType leaves the filter
     * column out of the new row.
     */
    public void add(String assetType, String templateType, String attributeType, String filterType) throws AssetException
    {
        remove(assetType);

        FTValList args = new FTValList();
        args.setValString("ftcmd", "addrow");
        args.setValString("tablename", getTableName());
        args.setValString(assetNameField, assetType);
        args.setValString(templateNameField, templateType);
        args.setValString(attributeNameField, attributeType);
        if (filterType != null) args.setValString(filterNameField, filterType);
        callCatalogManager(args);
    }

    /**
     * Evicts entries from the ICS synchronized hash named after AssetTypeDefManager. Matching is
     * by substring, so a typename of Page removes Page, PageDef and HomePage together. Matching
     * keys are gathered in a separate set and removed afterwards, so the key set is not changed
     * while it is being iterated. A null typename clears the whole hash.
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

    /**
     * The row is looked up by asset type before any arguments are built. Each null among
     * templateType, attributeType and filterType is omitted, so an existing row keeps its value
     * for that column, and the cache is cleared after the catalog call.
     */
    public void update(String assetType, String templateType, String attributeType, String filterType) throws AssetException
    {
        IList ilist = querySQL("SELECT * FROM " + getTableName() + " WHERE " + assetNameField + "=" + quoteSQLString(assetType));

        //update asset
        FTValList args = new FTValList();
        args.setValString("tablename", getTableName());
        args.setValString(assetNameField, assetType);

        if(templateType!=null) args.setValString(templateNameField, templateType);
        if(attributeType!=null) args.setValString(attributeNameField, attributeType);
        if(filterType!=null) args.setValString(filterNameField, filterType);

        if(ilist.hasData())
        {
            try
            {
                // Moves the list to a row before its id is read; when several rows share the asset
                // type, only that row is updated.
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
     * Deletes by asset type with SQL and then evicts cache keys containing assetType, so a later
     * add starts from no row and no cached definition.
     */
    public void remove(String assetType) throws AssetException
    {
        String sql = "DELETE FROM " + getTableName() + " WHERE " + assetNameField + "=" + quoteSQLString(assetType);
        executeSQL(sql);
        _clearTypeCache(assetType);
    }

    public IList getAll(String assetType) throws AssetException
    {
        // The aliases templatetype, attributetype and filtertype are the names the single-value
        // getters below read.
        String sql = "SELECT " + templateNameField + " AS templatetype," +
                            attributeNameField + " AS attributetype," +
                            filterNameField + " AS filtertype" +
            " FROM " + getTableName() +
            " WHERE " + assetNameField + "=" + quoteSQLString(assetType);
        return querySQL(sql);
    }

    public IList getAllOfAttrType(String attributeType) throws AssetException
    {
        // Reverse lookup listing the template, asset type and filter of every row mapped to
        // attributeType; the asset column keeps its own name.
        String sql = "SELECT " + templateNameField + " AS templatetype," +
                            assetNameField + " AS " + assetNameField + "," +
                            filterNameField + " AS filtertype" +
            " FROM " + getTableName() +
            " WHERE " + attributeNameField + "=" + quoteSQLString(attributeType);
        return querySQL(sql);
    }

    /**
     * Returns null when the asset type has no row; otherwise returns templatetype from the row the
     * getAll list is on.
     */
    public String getTemplateType(String assetType) throws AssetException
    {
        String templateType;
        IList ilist = getAll(assetType);

        if(!ilist.hasData())
            return null;

        try
        {
            templateType = ilist.getValue("templatetype");
        }
        catch(NoSuchFieldException e)
        {
            getICS().SetErrno(-13050);
            throw new AssetException("Missing fields: " + e.getMessage());
        }

        return templateType;

    }

    /**
     * Same path as getTemplateType, reading the attributetype alias instead.
     */
    public String getAttributeType(String assetType) throws AssetException
    {
        String attributeType;
        IList ilist = getAll(assetType);

        if(!ilist.hasData())
            return null;

        try
        {
            attributeType = ilist.getValue("attributetype");
        }
        catch(NoSuchFieldException e)
        {
            getICS().SetErrno(-13050);
            throw new AssetException("Missing fields: " + e.getMessage());
        }

        return attributeType;
    }

}
