package com.zalralix.xcelerate.common;

// Stand-in for the host platform's subtype table of an asset type, <type>_Subtypes: the subtypes
// each asset (ownerid) allows. Not the host's code.

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.TableList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ISubtypeList;

import java.sql.SQLException;

public class SubtypeTable extends BaseTable
{
	public SubtypeTable(ICS ics, String assetType)
	{
		super(ics, assetType + "_Subtypes");
	}

	public void install(String acl) throws AssetException
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "createtable");
		args.setValString("aclList", acl);
		args.setValString("colname0", "ownerid");
		args.setValString("colvalue0", "BIGINT NOT NULL");
		args.setValString("colname1", "subtype");
		args.setValString("colvalue1", "VARCHAR(64) NOT NULL");
		callCatalogManager(args);
	}

	public void deinstall() throws AssetException
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "deletetable");
		callCatalogManager(args);
	}

	public ISubtypeList getSubtype(String ownerId) throws AssetException
	{
		SubtypeList list = new SubtypeList();
		try {
			TableList rows = ((HostICS) getICS()).select("SELECT subtype FROM " + getTableName() + " WHERE ownerid=? ORDER BY id", ownerId);
			for (int r = 1; rows.moveTo(r); r++)
				list.addType(rows.getValue("subtype"));
		} catch (SQLException | NoSuchFieldException e) {
			getICS().SetErrno(-100);
			throw new AssetException(e);
		}
		return list;
	}

	/** Replaces the asset's subtypes. */
	public void setSubtype(String ownerId, ISubtypeList subtypes) throws AssetException
	{
		deleteOwner(ownerId);
		for (String subtype : subtypes.getAllSubtypes()) {
			FTValList args = new FTValList();
			args.setValString("ftcmd", "addrow");
			args.setValString("ownerid", ownerId);
			args.setValString("subtype", subtype);
			callCatalogManager(args);
		}
	}

	public void deleteOwner(String ownerId) throws AssetException
	{
		try {
			((HostICS) getICS()).update("DELETE FROM " + getTableName() + " WHERE ownerid=?", ownerId);
		} catch (SQLException e) {
			getICS().SetErrno(-100);
			throw new AssetException(e);
		}
	}
}
