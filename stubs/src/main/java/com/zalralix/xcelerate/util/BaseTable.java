package com.zalralix.xcelerate.util;

// Stand-in for the content application's BaseTable: the same table helpers and catalog manager
// as the platform's BaseTable, whose work it hands on. Not the host's code.

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;

public class BaseTable
{
	private final com.zalralix.basic.common.BaseTable table;

	public BaseTable(ICS ics, String tableName)
	{
		table = new com.zalralix.basic.common.BaseTable(ics, tableName);
	}

	public String getTableName() { return table.getTableName(); }

	public ICS getICS() throws AssetException { return table.getICS(); }

	public IListBasic querySQL(String sql) throws AssetException { return table.querySQL(sql); }

	public void executeSQL(String sql) throws AssetException { table.executeSQL(sql); }

	public void callCatalogManager(FTValList args) throws AssetException { table.callCatalogManager(args); }
}
