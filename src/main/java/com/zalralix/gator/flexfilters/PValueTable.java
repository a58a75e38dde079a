/*
 * Stores filter arguments as name/value rows keyed by an owner id in a table named after the asset
 * type with an "_Args" suffix. Owner ids are parsed as long integers before being placed in SQL
 * text. setArguments replaces all of an owner's rows, and deletes can target one owner or many in
 * batches.
 */
package com.zalralix.gator.flexfilters;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;

import java.util.Iterator;
import java.util.Map;

public class PValueTable extends BaseTable {
    private static final String idField = "id";
    private static final String ownerField = "ownerid";
    private static final String nameField = "name";
    private static final String valueField = "value";

// SQL statements
    protected static final String DELETE_FROM_ = "DELETE FROM ";
    protected static final String _WHERE_ = " WHERE ";

    /**
     * For a family named F the table is named F_Args.
     */
    public PValueTable(ICS ics, String family) {
        super(ics, family + "_Args");
    }

    /**
     * Column type syntax comes from required properties, so a missing cc.null or cc.varchar
     * property fails before the table is created. The owner column gets an index named with a
     * generated id.
     */
    public void install(String aclList) throws AssetException {
        FTValList list = new FTValList();

        String nullValue = Properties.getRequiredProperty(getICS(), "cc.null");
        String nullDescriptor = " " + nullValue;
        String notNullDescriptor = " NOT NULL";
        String varcharValue = Properties.getRequiredProperty(getICS(), "cc.varchar");
        Properties.getRequiredProperty(getICS(), "cc.primary");

        list.setValString("ftcmd", "createtable");

        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");

        // Owner id and name are required, and value may be null. Both text columns hold up to 255
        // characters.
        list.setValString("colname0", ownerField);
        list.setValString("colvalue0", "BIGINT" + notNullDescriptor);

        list.setValString("colname1", nameField);
        list.setValString("colvalue1", varcharValue + "(255)" + notNullDescriptor);

        list.setValString("colname2", valueField);
        list.setValString("colvalue2", varcharValue + "(255)" + nullDescriptor);

        callCatalogManager(list);

        executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " ("+ownerField+")");
    }

    public void deinstall() throws AssetException {
        AssetException ae = null;

        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        callCatalogManager(list);

        if (ae != null) {
            throw ae;         
        }
    }

    /**
     * Returns null for a null or empty owner id. Otherwise it returns all of that owner's rows,
     * sorted by name ascending.
     */
    public IList getArguments(String ownerID) throws AssetException {
        if (null != ownerID && ownerID.length() > 0)
        return querySQL("SELECT * FROM " + getTableName() + 
                _WHERE_ + ownerField + '=' + toOwnerID(ownerID) + " ORDER BY " + nameField + " ASC");
        else return null;
    }

    /**
     * Clears the owner's rows first, so an empty list leaves the owner with none and skips the
     * insert call. Row fields are numbered by position, for example ownerid0, name0, value0, then
     * ownerid1, name1, value1.
     */
    public void setArguments(String ownerID, IList arguments) throws AssetException, NoSuchFieldException {
        clear(ownerID);
        FTValList list = new FTValList();
        list.setValString("ftcmd", "addrows");
        list.setValString("tablename", getTableName());
        int i = 0;
        for(; arguments.moveToRow(3, i + 1); ++i) {
            list.setValString(ownerField + i, ownerID);
            list.setValString(nameField + i, arguments.getValue(nameField));
            list.setValString(valueField + i, arguments.getValue(valueField));
        }
        if (i > 0) {
            callCatalogManager(list);                 
        }
    }

    public void clear(String ownerID) throws AssetException {
        executeSQL(DELETE_FROM_ + getTableName() + _WHERE_ + ownerField + '=' + toOwnerID(ownerID));
    }

    /**
     * Trims the id and parses it as a long, so " 42 " becomes "42". Null or non-numeric input
     * throws AssetException rather than reaching SQL.
     */
    private static String toOwnerID(String ownerID) throws AssetException {
        if (ownerID == null) {
            throw new AssetException("Invalid owner id: null");
        }
        try {
            return String.valueOf(Long.parseLong(ownerID.trim()));
        } catch (NumberFormatException e) {
            throw new AssetException("Invalid owner id: " + ownerID);
        }
    }

    // deletes in batches of at most 200 owner ids per statement
    public void deleteOwners(Map ownerIDs) throws AssetException {
        // Uses the map's values as ids. With 450 ids, statements cover 200, 200 and 50. A batch is
        // flushed when the 201st id arrives, before that id is appended, and an empty map issues
        // nothing.
        StringBuffer sb = new StringBuffer();
        String id;

        int i = 0;
        for(Iterator iterator = ownerIDs.values().iterator(); iterator.hasNext();) {
            if (i == 200) {
                executeDelete(sb.toString());
                i = 0;
                sb = new StringBuffer();
            }
            id = toOwnerID((String) iterator.next());
            if (i > 0) {
                sb.append(",");
            }
            sb.append(id);
            i++;
        }
        if (i > 0) {
            executeDelete(sb.toString());
        }
    }
    protected void executeDelete(String list) throws AssetException {
        executeSQL(DELETE_FROM_ + getTableName() + _WHERE_ + ownerField + " IN (" + list + ")");
    }

}
