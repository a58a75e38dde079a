package com.zalralix.assetframework.complexasset;

// Stand-in for the host platform's asset manager base: an asset type's main table (id, status,
// description, then the type's column definitions) and its AssetPublication rows; create, load
// and save under the asset's lock (a new asset is added to the publication the pubid variable
// names), delete. A field named url... holds the text of the file that its column names under
// the table's upload folder. Events that a save raises on other assets wait under
// __ASSETEVENTSTOEXECUTE__ until it ends. Not the host's code.

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.TableList;

import com.fatwire.assetapi.def.AttributeDef;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.event.AssetEvent;
import com.zalralix.basic.common.SimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.interfaces.LockTable;
import com.zalralix.xcelerate.publish.MirrorQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AssetManager implements IAssetManager
{
	private static final String PUBLICATION = "AssetPublication";
	private static final String EVENTS = "__ASSETEVENTSTOEXECUTE__";

	protected ICS csHandle;
	protected String assetPrimaryTableName;
	protected ILockManager lockManager;
	protected Log log;

	public void setupReferences(ICS ics, IAssetTypeManager atm, String assetType) throws AssetException
	{
		csHandle = ics;
		assetPrimaryTableName = assetType;
		lockManager = LockManagerFactory.make(ics);
		log = LogFactory.getLog(getClass());
	}

	public String getAssetTypeName() { return assetPrimaryTableName; }

	/** The assets an asset of the type depends on: none unless the type's manager adds them. */
	public void getAssetDependencies(com.zalralix.xcelerate.asset.AssetList deps, ComplexAsset ca) throws AssetException
	{
	}

	/** Creates the main table from the host's columns and the type's column definitions. */
	public void install(Vector coldefs, String uploadDir, String acl, boolean doTrack) throws AssetException
	{
		coldefs.insertElementAt(new ColumnDefinition(csHandle, "status", java.sql.Types.VARCHAR, 2, null, null), 0);
		coldefs.insertElementAt(new ColumnDefinition(csHandle, "description", java.sql.Types.VARCHAR, 128, null, null), 1);
		// the asset's name is a field of the host's own; a type may define its column itself
		boolean named = false;
		for (Object cd : coldefs)
			named |= ((ColumnDefinition) cd).getName().equals("name");
		if (!named)
			coldefs.insertElementAt(new ColumnDefinition(csHandle, "name", java.sql.Types.VARCHAR, 64, null, null), 1);
		FTValList args = new FTValList();
		args.setValString("ftcmd", "createtable");
		args.setValString("tablename", assetPrimaryTableName);
		args.setValString("aclList", acl);
		args.setValString("uploadDir", uploadDir);
		for (int i = 0; i < coldefs.size(); i++) {
			ColumnDefinition cd = (ColumnDefinition) coldefs.elementAt(i);
			args.setValString("colname" + i, cd.getName());
			args.setValString("colvalue" + i, cd.getSQL());
		}
		new BaseTable(csHandle, assetPrimaryTableName).callCatalogManager(args);
		update("CREATE TABLE IF NOT EXISTS " + PUBLICATION + " (id BIGINT PRIMARY KEY, pubid BIGINT, assettype VARCHAR(64), assetid BIGINT)");
	}

	/** Takes the type down and out of the AssetType table. */
	public void deleteAssetType() throws AssetException
	{
		deinstall();
		update("DELETE FROM AssetType WHERE assettype=?", assetPrimaryTableName);
	}

	public void deinstall() throws AssetException
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "deletetable");
		new BaseTable(csHandle, assetPrimaryTableName).callCatalogManager(args);
		update("DELETE FROM " + PUBLICATION + " WHERE assettype=?", assetPrimaryTableName);
	}

	/** The stand-in host has no publishing destination: the assets and their rows are sent nowhere. */
	public void mirrorAll(IPubSession session, MirrorQueue queue, String[] assetIDs) throws AssetException
	{
	}

	public void publishAsset(IPubSession session, MirrorQueue queue, ComplexAsset asset) throws AssetException
	{
	}

	/** Adds the descriptions of the host's own fields. */
	public FTValList inspect(String subType, FTValList fields, String defaultLocale) throws AssetException
	{
		FTValList r = fields == null ? new FTValList() : fields;
		r.setValString("description", "editable optional string length 128");
		return r;
	}

	public ComplexAsset create(Long id) { return new ComplexAsset(csHandle, assetPrimaryTableName, id); }

	/** A new asset as the admin screens get it: made by the type's create. */
	public ComplexAsset newAsset() { return create(null); }

	public ComplexAsset load(String id) throws AssetException { return load(id, 0); }

	/** The asset, read under its read lock; null when there is none. */
	public ComplexAsset load(String id, int level) throws AssetException
	{
		String key = makeLockKey(id);
		lockManager.enterReadLock(key);
		try {
			return loadNoLocks(id, level);
		} finally {
			lockManager.leaveReadLock(key);
		}
	}

	protected ComplexAsset loadNoLocks(String id, int level) throws AssetException
	{
		TableList row = new BaseTable(csHandle, assetPrimaryTableName).select("SELECT * FROM " + assetPrimaryTableName + " WHERE id=?", id);
		if (!row.hasData())
			return null;
		ComplexAsset ca = create(Long.valueOf(id));
		try {
			for (int c = 0; c < row.numColumns(); c++) {
				String name = row.getColumnName(c);
				byte[] file = name.startsWith("url") && row.getValue(name) != null ? row.getFileData(name) : null;
				String v = file != null ? new String(file, StandardCharsets.UTF_8) : row.getValue(name);
				ca.set(name, v == null ? "" : v);
			}
		} catch (NoSuchFieldException e) {
			throw new AssetException(e);
		}
		return ca;
	}

	/** Saves the asset under its write lock and the read locks of what it refers to; a new asset gets an id. */
	public void save(ComplexAsset ca, boolean atPublishTime) throws AssetException
	{
		if (ca.getAssetID() == null)
			ca.set("id", csHandle.genID(true));
		LockTable locks = new LockTable(lockManager);
		locks.addWriteLock(makeLockKey(ca.getAssetID()));
		addSaveLocks(locks, ca);
		// the events that the save raises on other assets wait in this queue until the save is done
		HashMap<Object, AssetEvent> events = (HashMap<Object, AssetEvent>) csHandle.GetObj(EVENTS);
		if (events == null)
			csHandle.SetObj(EVENTS, new HashMap<Object, AssetEvent>());
		locks.enter();
		try {
			saveNoLocks(ca, atPublishTime, null);
		} finally {
			locks.leave();
			if (events == null)
				fireEvents((HashMap<Object, AssetEvent>) csHandle.GetObj(EVENTS));
		}
	}

	/** Hands the queued events on to the asset listeners: the stand-in host has none, so it logs each. */
	private void fireEvents(HashMap<Object, AssetEvent> events)
	{
		csHandle.SetObj(EVENTS, null);
		for (AssetEvent e : events.values())
			csHandle.LogMsg("asset event " + e.getOp() + " " + e.getId().getType() + ":" + e.getId().getId());
	}

	protected void addSaveLocks(LockTable locks, ComplexAsset ca) throws AssetException
	{
	}

	/** Writes the main-table row (status PL when new, ED after; columns without a field become NULL) and a new asset's AssetPublication row. */
	public void saveNoLocks(ComplexAsset ca, boolean atPublishTime, IAssetDataAccumulator iada) throws AssetException
	{
		TableList row = select("SELECT * FROM " + assetPrimaryTableName + " WHERE id=?", ca.getAssetID());
		boolean isNew = !row.hasData();
		if (!ca.isVoided())
			ca.set("status", isNew ? "PL" : "ED");
		FTValList args = new FTValList();
		StringBuilder columns = new StringBuilder();
		for (int c = 0; c < row.numColumns(); c++)
			columns.append(',').append(row.getColumnName(c));
		for (Map.Entry<String, String> f : ca.fields.entrySet())
			if (f.getKey().startsWith("url") && f.getValue().length() > 0)
				args.setValBLOB(f.getKey(), f.getValue().getBytes(StandardCharsets.UTF_8));
			else
				args.setValString(f.getKey(), f.getValue());
		args.setValString("ftcmd", isNew ? "addrow" : "updaterow");
		args.setValString("updaterowNullColumns", columns.toString());
		new BaseTable(csHandle, assetPrimaryTableName).callCatalogManager(args);
		if ((isNew ? ca.AddToAssetPublication(csHandle, csHandle.GetVar("pubid")) : ca.UpdateAssetPublication(csHandle)) != 0)
			throw new AssetException("The publications of " + assetPrimaryTableName + ":" + ca.getAssetID() + " cannot be written");
	}

	/** Deletes the asset under its write lock. */
	public void delete(String id) throws AssetException
	{
		Hashtable idToTypes = new Hashtable();
		idToTypes.put(id, assetPrimaryTableName);
		String key = makeLockKey(id);
		lockManager.enterWriteLock(key);
		try {
			deleteHeterogeneousAssetsOneTypeNoLock(idToTypes);
		} finally {
			lockManager.leaveWriteLock(key);
		}
	}

	/** Deletes those of the assets (id to type) that are of this type. */
	public void deleteHeterogeneousAssetsOneTypeNoLock(Hashtable idToTypes) throws AssetException
	{
		Map ids = new HashMap();
		for (Object id : idToTypes.keySet())
			if (assetPrimaryTableName.equals(idToTypes.get(id)))
				ids.put(id, id);
		deleteassetsNoLocks(ids);
	}

	/** Deletes the main-table and AssetPublication rows of the assets whose ids the map holds as values. */
	public void deleteassetsNoLocks(Map assetIds) throws AssetException
	{
		for (Object id : assetIds.values()) {
			update("DELETE FROM " + assetPrimaryTableName + " WHERE id=?", id);
			update("DELETE FROM " + PUBLICATION + " WHERE assettype=? AND assetid=?", assetPrimaryTableName, id);
		}
	}

	/** Every asset of the type: column assetid. */
	public IList getAllAssetList(Object sort) throws AssetException
	{
		return select("SELECT id AS assetid FROM " + assetPrimaryTableName + " ORDER BY id");
	}

	/** Every asset of the type, by name: columns assetid, name. */
	public IList getAllAssetListSorted(Object sort) throws AssetException
	{
		return select("SELECT id AS assetid, name FROM " + assetPrimaryTableName + " ORDER BY name");
	}

	/** The id of the asset of the type with the name that is not voided; null when there is none. */
	public String locate(String name) throws AssetException
	{
		TableList row = select("SELECT id FROM " + assetPrimaryTableName + " WHERE name=? AND (status IS NULL OR status<>'VO')", name);
		try {
			return row.hasData() ? row.getValue("id") : null;
		} catch (NoSuchFieldException e) {
			throw new AssetException(e);
		}
	}

	/** Every asset of the type that is not voided: column assetid. */
	public IQueryList getAssetQueryList(String subType)
	{
		SimpleQuery sq = new SimpleQuery(false, assetPrimaryTableName, "status IS NULL OR status<>'VO'");
		sq.addColumn("assetid", "id");
		return QueryListFactory.makeQuery(csHandle, sq, assetPrimaryTableName);
	}

	/** The assets of the site (all sites when none) that are not voided: column assetid (a query list, which can take no ORDER BY: in the table's order). */
	public IQueryList getAssetQueryList(String site, String orderBy)
	{
		String where = "(status IS NULL OR status<>'VO')";
		if (site != null && site.length() > 0)
			where += " AND id IN (SELECT assetid FROM " + PUBLICATION + " WHERE assettype='" + assetPrimaryTableName + "' AND pubid=" + Long.parseLong(site) + ")";
		SimpleQuery sq = new SimpleQuery(false, assetPrimaryTableName, where);
		sq.addColumn("assetid", "id");
		return QueryListFactory.makeQuery(csHandle, sq, assetPrimaryTableName);
	}

	/** How many assets getAssetQueryList lists for the site. */
	public int countAllAssetList(String site) throws AssetException { return getAssetQueryList(site, "").getResults().numRows(); }

	/** Marks the type's own data as copied to the target site. */
	public void copyFixDataForAssettype(IReplicate replicate, Hashtable fixedAssetTypes, StringBuffer log) throws AssetException
	{
		fixedAssetTypes.put(assetPrimaryTableName, assetPrimaryTableName);
	}

	/** The host's own fields refer to no other asset: the lists below stay as they are. */
	public void listAssetReferers(String assetType, String assetID, FTValList referringAssets) throws AssetException
	{
	}

	public void getAssetsReferringToAssets(Hashtable assetsToTypes, FTValList referringAssets) throws AssetException
	{
	}

	public void removeAssetDependency(String assetType, String removeAssetID) throws AssetException
	{
	}

	public String[] getAssetTypesOnWhichIDepend() throws AssetException { return new String[0]; }

	/** Whether a search can be built over the enabled fields: the host's own can. */
	public boolean buildSearch(String subType, SearchObject so, String assetPrimary, String table, FTValList parameters, boolean searchedFlag) throws AssetException
	{
		return true;
	}

	public List<AttributeDef> cloneAttributeDefList(List<AttributeDef> defs) { return new ArrayList<AttributeDef>(defs); }

	/** Publishes what is queued for the session: the stand-in host publishes to no other server. */
	public void publishFlush(IPubSession session, MirrorQueue queue) throws AssetException
	{
	}

	/** Runs a query of the type's own SQL. */
	public IList QuerySQL(String sql) throws AssetException { return select(sql); }

	protected String makeLockKey(String id) { return assetPrimaryTableName + ":" + id; }

	private TableList select(String sql, Object... values) throws AssetException
	{
		try {
			return ((HostICS) csHandle).select(sql, values);
		} catch (SQLException e) {
			throw failure(e);
		}
	}

	private void update(String sql, Object... values) throws AssetException
	{
		try {
			((HostICS) csHandle).update(sql, values);
		} catch (SQLException e) {
			throw failure(e);
		}
	}

	private AssetException failure(SQLException e)
	{
		csHandle.SetErrno(-100);
		return new AssetException(e.getMessage(), e);
	}
}
