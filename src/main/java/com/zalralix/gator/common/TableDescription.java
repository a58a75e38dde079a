/*
 * Holds the fixed description of one table in a query: its name, its alias id, the columns used to
 * join in and out, a cache table name and extra criteria.
 */
package com.zalralix.gator.common;

import com.zalralix.basic.interfaces.CompositeString;

public class TableDescription {
    private String tableName;

    private TableID tableID;

    private String inJoinColumn;

    private String outJoinColumn;

    private String cacheTable;

    private CompositeString criteria;

    public TableDescription(String tableName, TableID tableID, String inJoinColumn, String outJoinColumn, String cacheTable, CompositeString criteria) {
        this.tableName = tableName;
        // Cloned so that later nextTableID calls on the caller's TableID do not change the id
        // stored here.
        this.tableID = (TableID)tableID.clone();
        this.inJoinColumn = inJoinColumn;
        this.outJoinColumn = outJoinColumn;
        this.cacheTable = cacheTable;
        this.criteria = criteria;
    }

    public String getCacheTable() {
        return this.cacheTable;
    }

    public String getTableName() {
        return this.tableName;
    }

    public TableID getTableID() {
        return this.tableID;
    }

    public String getInJoinColumn() {
        return this.inJoinColumn;
    }

    public String getOutJoinColumn() {
        return this.outJoinColumn;
    }

    public CompositeString getCriteria() {
        return this.criteria;
    }
}
