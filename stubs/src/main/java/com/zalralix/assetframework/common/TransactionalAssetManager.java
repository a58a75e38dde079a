package com.zalralix.assetframework.common;

// Stand-in for the host platform's manager of a transactional asset type, as the bulk one
// (BulkTransactionalAssetManager) for instances of TransactionalAssetInstance: a save runs
// processInstance, then createLocalData or writeLocalData, then writes the main-table row; a load
// reads the row, then readLocalData; a delete runs removeLocalData, then deleteassetsNoLocks.
// Not the host's code.

import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;

import java.util.Hashtable;

public class TransactionalAssetManager extends AssetManager
{
	public ComplexAsset create(Long id) { return new TransactionalAssetInstance(csHandle, assetPrimaryTableName, id); }

	public void saveNoLocks(ComplexAsset ca, boolean atPublishTime, IAssetDataAccumulator iada) throws AssetException
	{
		TransactionalAssetInstance ti = (TransactionalAssetInstance) ca;
		ti.assetManager = this;
		processInstance(ti, atPublishTime);
		TransactionalAssetInstance old = (TransactionalAssetInstance) loadNoLocks(ti.getAssetID(), 0);
		if (old == null)
			createLocalData(ti, iada);
		else
			writeLocalData(ti, old, atPublishTime, iada);
		super.saveNoLocks(ca, atPublishTime, iada);
	}

	protected ComplexAsset loadNoLocks(String id, int level) throws AssetException
	{
		TransactionalAssetInstance ti = (TransactionalAssetInstance) super.loadNoLocks(id, level);
		if (ti != null) {
			ti.assetManager = this;
			readLocalData(ti, false, 0, level);
		}
		return ti;
	}

	public void deleteHeterogeneousAssetsOneTypeNoLock(Hashtable idToTypes) throws AssetException
	{
		for (Object id : idToTypes.keySet()) {
			ComplexAsset ca = assetPrimaryTableName.equals(idToTypes.get(id)) ? loadNoLocks((String) id, 0) : null;
			if (ca != null)
				removeLocalData((TransactionalAssetInstance) ca);
		}
		super.deleteHeterogeneousAssetsOneTypeNoLock(idToTypes);
	}

	protected void processInstance(TransactionalAssetInstance ti, boolean atPublishTime) throws AssetException
	{
	}

	protected void createLocalData(TransactionalAssetInstance ti, IAssetDataAccumulator iada) throws AssetException
	{
	}

	protected void writeLocalData(TransactionalAssetInstance ti, TransactionalAssetInstance old, boolean atPublishTime, IAssetDataAccumulator iada) throws AssetException
	{
	}

	protected void readLocalData(TransactionalAssetInstance ti, boolean lock, int lockTimeout, int level) throws AssetException
	{
	}

	protected void removeLocalData(TransactionalAssetInstance ti) throws AssetException
	{
	}
}
