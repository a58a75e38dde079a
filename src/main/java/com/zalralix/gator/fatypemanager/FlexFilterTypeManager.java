/*
 * Keeps a catalog table that pairs a filter type with an attribute type, plus a Filters table that
 * registers a filter class. install builds both tables through the catalog manager and seeds one
 * Filters row, and deinstall drops both. add clears any rows for a filter type before inserting,
 * while update edits the matching row by its id or inserts one when none exists. getAll and
 * getAttributeType read the attribute type back, and getAttributeType returns null when no row
 * matches.
 */
package com.zalralix.gator.fatypemanager;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IFlexFilterTypeManager;
import com.zalralix.gator.util.Properties;

public class FlexFilterTypeManager extends BaseTable implements IFlexFilterTypeManager
{
    /**
     * Passed to BaseTable by the constructor and read back through getTableName() wherever this
     * class builds SQL or catalog arguments.
     */
    private static final String tableName = "FlexFilterTypes";
    private static final String filterNameField = "filtertype";
    private static final String attributeNameField = "filterattr";
    private static final String ctObjectType = "BIGINT";

    public FlexFilterTypeManager(ICS ics)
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

        Properties.getRequiredProperty(getICS(), "cc.null");
        String	varcharKeyword = Properties.getRequiredProperty(getICS(), "cc.varchar");
        Properties.getRequiredProperty(getICS(), "cc.primary");

        // Column types are built from the configured varchar keyword, so a keyword of VARCHAR
        // gives VARCHAR(32) NOT NULL for both columns.
        String varchar32 = varcharKeyword + "(32)";
        args.setValString("colname0", filterNameField);
        args.setValString("colvalue0", varchar32 + " NOT NULL");
        args.setValString("colname1", attributeNameField);
        args.setValString("colvalue1", varchar32 + " NOT NULL");
		
        callCatalogManager(args);
        // Also the Filters table (filter name to class) that common.FilterManager reads, with the
        // one filter class the plug-in ships.
        args.setValString("tablename", "Filters");
        // args still holds the createtable command, ACL, systable, uploadDir and colvalue0 from
        // the first table, so the name column keeps the VARCHAR(32) NOT NULL type set above and
        // only columns 1 to 3 are given new types here.
        args.setValString("colname0", "name");
        args.setValString("colname1", "description");
        args.setValString("colvalue1", varcharKeyword + "(255)");
        args.setValString("colname2", "classname");
        args.setValString("colvalue2", varcharKeyword + "(255) NOT NULL");
        args.setValString("colname3", "args");
        args.setValString("colvalue3", varcharKeyword + "(2000)");
        callCatalogManager(args);
        // The same list is reused for the insert, so tablename stays Filters and the name,
        // description and classname keys line up with the columns just created; the args column
        // gets no value.
        args.setValString("ftcmd", "addrow");
        args.setValString("name", "DocTransformation");
        args.setValString("description", "Document transformation");
        args.setValString("classname", "com.zalralix.gator.filters.DocTransformation");
        callCatalogManager(args);
    }

    /**
     * Drops this class's table and then the Filters table made by install, changing only tablename
     * between the two catalog calls.
     */
    public void deinstall() throws AssetException
    {
        FTValList args = new FTValList();
        args.setValString("ftcmd", "deletetable");
        args.setValString("tablename", getTableName());

        callCatalogManager(args);
        args.setValString("tablename", "Filters");
        callCatalogManager(args);
    }

    /**
     * Deleting every row for filterType first means repeated calls leave one row holding the
     * latest attribute type instead of piling up duplicates.
     */
    public void add(String filterType, String attributeType) throws AssetException
    {
        remove(filterType);

        FTValList args = new FTValList();
        args.setValString("ftcmd", "addrow");
        args.setValString("tablename", getTableName());
        args.setValString(filterNameField, filterType);
        args.setValString(attributeNameField, attributeType);
        callCatalogManager(args);
    }

    /**
     * Finds the existing row by filter type; if there is one, updaterow2 targets it by its id,
     * otherwise a new row is added. A null attributeType leaves that column out of the arguments,
     * so an existing row keeps its current attribute type.
     */
    public void update(String filterType, String attributeType) throws AssetException
    {
        IList ilist = querySQL("SELECT * FROM " + getTableName() + " WHERE " + filterNameField + "=" + quoteSQLString(filterType));

        //update filter
        FTValList args = new FTValList();
        args.setValString("tablename", getTableName());
        args.setValString(filterNameField, filterType);

        if(attributeType!=null)	args.setValString(attributeNameField, attributeType);

        if(ilist.hasData())
        {
            try
            {
                // Moves the list to a row before its id is read; if several rows share the filter
                // type, only that one row is updated.
                ilist.moveToRow(3, 1);
                args.setValString("id",ilist.getValue("id"));
                args.setValString("ftcmd", "updaterow2");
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
    }

    public void remove(String filterType) throws AssetException
    {
        String sql = "DELETE FROM " + getTableName() + " WHERE " + filterNameField + "=" + quoteSQLString(filterType);
        executeSQL(sql);
    }

    public IList getAll(String filterType) throws AssetException
    {
        // The attribute column is aliased to attributetype, the name getAttributeType reads.
        String sql = "SELECT " + attributeNameField + " AS attributetype" +
            " FROM " + getTableName() +
            " WHERE " + filterNameField + "=" + quoteSQLString(filterType);
        return querySQL(sql);
    }

    /**
     * Returns null when the filter type has no row; otherwise returns the attributetype value of
     * the row the list is on.
     */
    public String getAttributeType(String filterType) throws AssetException
    {
        String attributeType;
        IList ilist = getAll(filterType);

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
