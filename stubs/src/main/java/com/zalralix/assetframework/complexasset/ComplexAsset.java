package com.zalralix.assetframework.complexasset;

// Stand-in for the host platform's asset instance: its fields by name (the columns of its type's
// main table, id, name, description and status among them, and whatever its type keeps besides),
// gathered from and scattered to the page's variables, and the statics that asset code shares.
// Not the host's code.

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.TableList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetInstance;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.publish.MirrorQueue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Hashtable;

public class ComplexAsset extends Asset implements IAssetInstance, Serializable
{
	/** The fields that gather reads; scatter also writes id and status. */
	private static final String[] EDITABLE = { "name", "description" };

	Hashtable<String, String> fields = new Hashtable<String, String>();

	public ComplexAsset(ICS ics, String assetType, Long id)
	{
		super(assetType);
		if (id != null)
			set("id", id.toString());
	}

	public String get(String name) { return fields.get(name); }

	public String Get(String name) { return get(name); }

	/** A null value takes the field away. */
	public void set(String name, String value)
	{
		if (value == null)
			fields.remove(name);
		else
			fields.put(name, value);
	}

	public String getAssetID() { return get("id"); }

	public String getName() { return get("name"); }

	public boolean isVoided() { return "VO".equals(get("status")); }

	/** A variable's value as a field: trimmed, and empty when absent. */
	protected String normalize(String value) { return value == null ? "" : value.trim(); }

	/** Reads the fields from the variables prefix:field, those that the list enables. */
	public void gather(ICS ics, String prefix, boolean excludeFlag, FTValList attributes)
	{
		for (String f : EDITABLE)
			if (isAttrEnabled(attributes, excludeFlag, f))
				set(f, normalize(ics.GetVar(prefix + ":" + f)));
	}

	/** Sets the variables prefix:field, for the fields that the list enables. */
	public void scatter(ICS ics, String prefix, boolean excludeFlag, FTValList attributes)
	{
		ics.SetVar(prefix + ":id", getAssetID());
		ics.SetVar(prefix + ":status", get("status"));
		for (String f : EDITABLE)
			if (isAttrEnabled(attributes, excludeFlag, f))
				ics.SetVar(prefix + ":" + f, get(f));
	}

	public void serializeMe(ObjectOutputStream out) throws IOException { out.writeObject(fields); }

	public void deSerializeMe(ObjectInputStream in) throws Exception { fields = (Hashtable<String, String>) in.readObject(); }

	/** Copies the editable fields of another site's asset. */
	public void copyFixAssetData(ICS ics, ComplexAsset src, IReplicate replicate) throws AssetException
	{
		for (String f : EDITABLE)
			set(f, src.get(f));
	}

	/** Makes this asset a copy of src under a new name. */
	public void copyFrom(ICS ics, String assetType, String newName, String newPubid, ComplexAsset src, IReplicate replicate) throws AssetException
	{
		copyFixAssetData(ics, src, replicate);
		set("name", newName);
	}

	/** Whether the asset can be shared as it is; the host's own fields refer to no asset. */
	public boolean shareFixAssetData(ICS ics, IReplicate replicate) throws AssetException { return true; }

	/** Whether a field takes part: with excludeFlag, those not in the list; else those in it; all when there is no list. */
	public static boolean isAttrEnabled(FTValList attributes, boolean excludeFlag, String name)
	{
		if (attributes == null)
			return true;
		return excludeFlag != (attributes.getVal(name) != null);
	}

	/** Whether an asset of the type with the id exists and is not voided. */
	public static boolean isLegalAsset(ICS ics, String assetType, String id)
	{
		if (!Utilities.goodString(assetType) || !Utilities.goodString(id))
			return false;
		try {
			return ((HostICS) ics).select("SELECT id FROM " + assetType + " WHERE id=? AND (status IS NULL OR status<>'VO')", id).hasData();
		} catch (SQLException e) {
			return false;
		}
	}

	public static void addToDepList(ICS ics, AssetList list, String assetType, String id, String depType)
	{
		list.add(new com.zalralix.xcelerate.asset.DependentAsset(assetType, id, depType));
	}

	/** An exact dependency. */
	public static void addToDepList(ICS ics, AssetList list, String assetType, String id)
	{
		addToDepList(ics, list, assetType, id, "E");
	}

	/** Publishes the queued assets of the type: the stand-in host publishes to no other server. */
	public static void publishFlush(ICS ics, String assetType, IPubSession session, MirrorQueue queue)
	{
	}

	/** Asset names are kept across sites. */
	public static String mapAssetName(String assetType, String name, IReplicate replicate) { return name; }

	public static void checkAssetName(ICS ics, String assetType, String name, IReplicate replicate) throws AssetException
	{
		if (Utilities.goodString(assetType) && Utilities.goodString(name) && AssetTypeManagerFactory.getATM(ics).locateAssetManager(assetType).locate(name) == null)
			throw new AssetException("No " + assetType + " asset named " + name + " on the target site");
	}

	/** The id that the asset has on the target site. */
	public static String mapAssetID(String assetType, String id, IReplicate replicate)
	{
		return Utilities.goodString(id) ? replicate.getNewAssetId(id, assetType) : id;
	}

	/** Asset types keep their names across sites. */
	public static String mapAssetType(String assetType, IReplicate replicate) { return assetType; }

	public static String mapAssetType(String assetType, String id, IReplicate replicate) { return assetType; }

	/** Those of the listed ids (column assetid) that are assets of the type and not voided: column assetid. */
	public static IList findLegalAssets(ICS ics, String assetType, com.zalralix.assetframework.common.AssetList ids) throws NoSuchFieldException
	{
		TableList r = new TableList(null, new String[] { "assetid" });
		for (int i = 1; ids.moveTo(i); i++)
			if (isLegalAsset(ics, assetType, ids.getValue("assetid")))
				r.addRow(new Object[] { ids.getValue("assetid") });
		return r;
	}

	/** The text of an inspect description, in double quotes. */
	public static String quoteInspectString(String s) { return "\"" + s.replace("\"", "\\\"") + "\""; }

	/** The request's error number, as text. */
	public static String getErrorMessage(ICS ics) { return "error " + ics.GetErrno(); }

	public static void checkAssetRef(ICS ics, String assetType, String id, IReplicate replicate) throws AssetException
	{
		if (Utilities.goodString(id) && !isLegalAsset(ics, assetType, mapAssetID(assetType, id, replicate)))
			throw new AssetException("No " + assetType + " asset " + id + " on the target site");
	}

	public static void checkAssetType(ICS ics, String assetType, IReplicate replicate) throws AssetException
	{
		if (Utilities.goodString(assetType) && AssetTypeManagerFactory.getATM(ics).locateAssetManager(assetType) == null)
			throw new AssetException("No asset type " + assetType + " on the target site");
	}
}
