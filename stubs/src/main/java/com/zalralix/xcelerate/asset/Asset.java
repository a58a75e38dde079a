package com.zalralix.xcelerate.asset;

// Stand-in for the host platform's asset base: the rows of an asset type's main table (List), an
// asset by type and id (Load), the display names of fields, and what an asset is in its
// publications (AssetPublication rows) and in the site plan tree (its node's children).
// An asset's object id is its id; the stand-in host keeps no versions of assets and no named
// associations. Not the host's code.

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.assetapi.def.AttributeDef;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IDBSerializable;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetAssociation;
import com.zalralix.xcelerate.site.SitePlanNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class Asset implements Serializable
{
	private final String type;

	/** The publications the asset was added to by this save: pubid to pubid. */
	protected FTValList pendingPubList = new FTValList();

	protected Asset(String type)
	{
		this.type = type;
	}

	public abstract String get(String name);

	public abstract void set(String name, String value);

	public abstract void serializeMe(ObjectOutputStream out) throws IOException;

	public abstract void deSerializeMe(ObjectInputStream in) throws Exception;

	public String Get(String name) { return get(name); }

	public AssetType getAssetType(ICS ics) { return new AssetType(type); }

	public Object GetObjectType() { return type; }

	public IDBSerializable GetObjectId()
	{
		final String id = get("id");
		return id == null ? null : new IDBSerializable()
		{
			public String toString() { return id; }

			public void writeObject(ObjectOutputStream out) throws IOException { out.writeObject(id); }
		};
	}

	public Object GetObjectVersion() { return null; }

	protected Log getLog() { return LogFactory.getLog(getClass()); }

	/** Sets the fields from the columns of the list's current row. */
	public void Gather(ICS ics, IList list, boolean useSfList)
	{
		for (int c = 0; c < list.numColumns(); c++)
			try {
				set(list.getColumnName(c), list.getValue(list.getColumnName(c)));
			} catch (NoSuchFieldException e) {
				// a column the list does not have
			}
	}

	/** Adds the asset to the publications (comma-separated ids): 0, or -100 when a row cannot be written. */
	public int AddToAssetPublication(ICS ics, String pubids)
	{
		for (String pubid : pubids == null ? new String[] { null } : pubids.split(",")) {
			try {
				((HostICS) ics).update("INSERT INTO AssetPublication (id, pubid, assettype, assetid) VALUES (?, ?, ?, ?)", ics.genID(true), pubid, type, get("id"));
			} catch (SQLException e) {
				ics.SetErrno(-100);
				return -100;
			}
			if (pubid != null)
				pendingPubList.setValString(pubid, pubid);
		}
		return 0;
	}

	/** The asset's own export path: its path field. */
	public String GetExportPath(ICS ics, IAsset asset, Long targetid) { return get("path"); }

	/** An edited asset stays in its publications. */
	public int UpdateAssetPublication(ICS ics) { return 0; }

	/** The id of the asset's node in the site plan; null when it has none. */
	public String GetSiteNodeId(ICS ics)
	{
		IList nodes = SitePlanNode.Lookup(ics, type, GetObjectId(), null);
		try {
			return nodes == null ? null : nodes.getValue("nid");
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/** The child nodes of the asset's node in the site plan (see SitePlanNode.Children); null when it has no node. */
	public IList Children(ICS ics, String listName, String otype, String ncode, String placed, String orderBy)
	{
		String nid = GetSiteNodeId(ics);
		return nid == null ? null : SitePlanNode.Load(ics, Long.valueOf(nid)).Children(ics, listName, otype, ncode, placed, orderBy);
	}

	/** The types a named association takes: none, the stand-in host has no named associations. */
	public IList LegalChildTypes(ICS ics, String association, String pubid) throws AssetException { return null; }

	public IAssetAssociation[] GetAssetAssociations() { return new IAssetAssociation[0]; }

	/** The dependencies of the page being rendered are not recorded by the stand-in host. */
	public void TrackDependencies(ICS ics, int depType)
	{
	}

	public void writeBinaryObject(ObjectOutputStream out) throws IOException { serializeMe(out); }

	public void writeBinaryObject(ObjectOutputStream out, boolean fileNameOnly) throws IOException { serializeMe(out); }

	public void readBinaryObject(ObjectInputStream in) throws Exception { deSerializeMe(in); }

	public void readBinaryObject(ObjectInputStream in, boolean fileNameOnly) throws Exception { deSerializeMe(in); }

	/** The rows of the type's main table whose columns equal the values of the list. */
	public static IList List(ICS ics, FTValList where, String listName, String type)
	{
		return ContentCatalog.Lookup(ics, type, where, listName);
	}

	/** The row of the asset. */
	public static IList List(ICS ics, String type, Long id, String listName)
	{
		FTValList where = new FTValList();
		where.setValString("id", id.toString());
		return ContentCatalog.Lookup(ics, type, where, listName);
	}

	/** The asset, loaded by its type's manager; null when there is none or it cannot be loaded. */
	public static Asset Load(ICS ics, Long id, Object fields, boolean lock, String type)
	{
		try {
			IAssetManager am = AssetTypeManagerFactory.getATM(ics).locateAssetManager(type);
			return am == null ? null : (Asset) am.load(id.toString());
		} catch (AssetException e) {
			return null;
		}
	}

	public static Asset callLoad(ICS ics, Long id, Object fields, Object type, boolean lock) { return Load(ics, id, fields, lock, (String) type); }

	/** A field's display name: the stand-in host has no localized names, so the default. */
	public static String getUIName(ICS ics, String type, String field, String defaultName) { return defaultName; }

	/** The start of a field's description for inspect: its display name. */
	public static String getUIForm(ICS ics, String type, String field, String defaultName) { return "=\"" + getUIName(ics, type, field, defaultName) + "\" "; }

	/** The definitions of the first list, then those of the second whose names the first does not have. */
	public static List<AttributeDef> mergeAttributeList(List<AttributeDef> first, List<AttributeDef> second)
	{
		List<AttributeDef> merged = new ArrayList<AttributeDef>(first);
		for (AttributeDef d : second) {
			boolean named = false;
			for (AttributeDef f : first)
				named |= f.getName().equals(d.getName());
			if (!named)
				merged.add(d);
		}
		return merged;
	}
}
