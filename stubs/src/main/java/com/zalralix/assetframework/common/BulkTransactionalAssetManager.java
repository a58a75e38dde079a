package com.zalralix.assetframework.common;

// Stand-in for the host platform's manager of a transactional asset type: the asset manager's
// load, save and delete, with the type's hooks for its own tables. A save takes the locks
// (getSaveReadLocks), runs processInstance, then createLocalData (new asset) or writeLocalData
// (with the stored asset), then writes the main-table row; a load reads the row, then
// readLocalData; a delete runs removeLocalData, then deleteassetsNoLocks. Not the host's code.

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.TableList;

import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.LockTable;

import java.util.Hashtable;

public class BulkTransactionalAssetManager extends AssetManager
{
	public ComplexAsset create(Long id) { return new BulkTransactionalAssetInstance(csHandle, assetPrimaryTableName, id); }

	/** A new asset that knows its manager before its first save. */
	public ComplexAsset newAsset()
	{
		BulkTransactionalAssetInstance bti = (BulkTransactionalAssetInstance) create(null);
		bti.assetManager = this;
		return bti;
	}

	protected void addSaveLocks(LockTable locks, ComplexAsset ca) throws AssetException
	{
		getSaveReadLocks(locks, (BulkTransactionalAssetInstance) ca);
	}

	public void saveNoLocks(ComplexAsset ca, boolean atPublishTime, IAssetDataAccumulator iada) throws AssetException
	{
		BulkTransactionalAssetInstance bti = (BulkTransactionalAssetInstance) ca;
		bti.assetManager = this;
		processInstance(bti, atPublishTime);
		BulkTransactionalAssetInstance old = (BulkTransactionalAssetInstance) loadNoLocks(bti.getAssetID(), 0);
		if (old == null)
			createLocalData(bti, iada);
		else
			writeLocalData(bti, old, atPublishTime, iada);
		super.saveNoLocks(ca, atPublishTime, iada);
	}

	protected ComplexAsset loadNoLocks(String id, int level) throws AssetException
	{
		BulkTransactionalAssetInstance bti = (BulkTransactionalAssetInstance) super.loadNoLocks(id, level);
		if (bti != null) {
			bti.assetManager = this;
			readLocalData(new BulkTransactionalAssetInstance[] { bti }, false, 0, level);
		}
		return bti;
	}

	public void deleteHeterogeneousAssetsOneTypeNoLock(Hashtable idToTypes) throws AssetException
	{
		for (Object id : idToTypes.keySet()) {
			ComplexAsset ca = assetPrimaryTableName.equals(idToTypes.get(id)) ? loadNoLocks((String) id, 0) : null;
			if (ca != null)
				removeLocalData((BulkTransactionalAssetInstance) ca);
		}
		super.deleteHeterogeneousAssetsOneTypeNoLock(idToTypes);
	}

	protected void getSaveReadLocks(LockTable locks, BulkTransactionalAssetInstance bti) throws AssetException
	{
	}

	protected void processInstance(BulkTransactionalAssetInstance bti, boolean atPublishTime) throws AssetException
	{
	}

	protected void createLocalData(BulkTransactionalAssetInstance bti, IAssetDataAccumulator iada) throws AssetException
	{
	}

	protected void writeLocalData(BulkTransactionalAssetInstance bti, BulkTransactionalAssetInstance old, boolean atPublishTime, IAssetDataAccumulator iada) throws AssetException
	{
	}

	protected void readLocalData(BulkTransactionalAssetInstance bti, boolean lock, int lockTimeout, int level) throws AssetException
	{
	}

	/** Reads the local data of several assets at once; unless a type reads them together, one by one. */
	protected void readLocalData(BulkTransactionalAssetInstance[] btis, boolean lock, int lockTimeout, int level) throws AssetException
	{
		for (BulkTransactionalAssetInstance bti : btis)
			readLocalData(bti, lock, lockTimeout, level);
	}

	protected void removeLocalData(BulkTransactionalAssetInstance bti) throws AssetException
	{
	}

	/** Read-locks the asset of the type with the id while the save runs. */
	protected void addLock(LockTable locks, String assetType, String id)
	{
		if (id != null && id.length() > 0)
			locks.addReadLock(assetType + ":" + id);
	}

	/** Adds the id column's values of the query's rows to the list, each with this type. */
	protected void AddRows(FTValList referringAssets, String sql) throws AssetException
	{
		IList rows = QuerySQL(sql);
		try {
			for (int r = 1; rows.moveTo(r); r++)
				referringAssets.setValString(rows.getValue("id"), assetPrimaryTableName);
		} catch (NoSuchFieldException e) {
			throw new AssetException(e);
		}
	}

	/** Sets the column to NULL in the rows whose ids the query selects. */
	protected void ClearRows(String sql, String column) throws AssetException
	{
		table().executeSQL("UPDATE " + assetPrimaryTableName + " SET " + column + "=NULL WHERE id IN (" + sql + ")");
	}

	public IList QuerySQL(String sql) throws AssetException { return table().querySQL(sql); }

	public IList QuerySQL(String sql, boolean cache) throws AssetException { return QuerySQL(sql); }

	/** The query's rows; the tables it reads name the cache entry, and the stand-in caches nothing. */
	public IList QuerySQL(String sql, String tables) throws AssetException { return QuerySQL(sql); }

	/** The parents the host itself keeps for the assets: none; columns assetid, parenttype, parentid. */
	public IList getAuthParents(String[] assetIDs) throws AssetException
	{
		return new TableList(null, new String[] { "assetid", "parenttype", "parentid" });
	}

	/** The template that renders an asset when its type names none: the stand-in host has no templates. */
	public String getTemplate(FTValList factors) throws AssetException { return null; }

	/** The stand-in host caches no pages, so it keeps no page dependencies. */
	protected void logDependency(boolean track, String assetType, String id, int dependencyType)
	{
	}

	public IList QuerySQL(PreparedStmt stmt, StatementParam data) throws AssetException
	{
		IList l = csHandle.SQL(stmt, data, false);
		if (l == null)
			throw new AssetException("Failed: " + stmt.getSQL());
		return l;
	}

	protected String quoteSQLString(String s) { return table().quoteSQLString(s); }

	private com.zalralix.basic.common.BaseTable table() { return new com.zalralix.basic.common.BaseTable(csHandle, assetPrimaryTableName); }
}
