package com.zalralix.xcelerate.site;

// Stand-in for the host platform's site plan node: a row of the SitePlanTree table (its id nid,
// its parent's nparentid, its rank nrank among its siblings, the object it stands for, otype and
// oid, and its code ncode). A publication's root is the node of otype Publication whose oid is the
// publication's id. A placed node has a rank, an unplaced one has none. Not the host's code.

import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.TableList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.interfaces.IDBSerializable;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractNode;
import com.zalralix.xcelerate.interfaces.ISitePlan;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.Hashtable;

public class SitePlanNode extends AbstractNode
{
	private static final String[] COLUMNS = { "nid", "nparentid", "nrank", "otype", "oid", "ncode" };

	private Hashtable<String, String> row = new Hashtable<String, String>();

	public SitePlanNode()
	{
	}

	/** The node of the list's current row. */
	public SitePlanNode(ICS ics, IList list)
	{
		for (String c : COLUMNS)
			try {
				set(c, Utilities.goodString(list.getValue(c)) ? list.getValue(c) : null);
			} catch (NoSuchFieldException e) {
				// not a column of the list
			}
	}

	public String Get(String column) { return row.get(column); }

	private void set(String column, Object value)
	{
		if (value == null)
			row.remove(column);
		else
			row.put(column, value.toString());
	}

	public Long GetNodeId() { return Get("nid") == null ? null : Long.valueOf(Get("nid")); }

	public Integer GetNodeRank() { return Get("nrank") == null ? null : Integer.valueOf(Get("nrank")); }

	public void SetNodeRank(Integer rank) { set("nrank", rank); }

	public String GetNodeCode() { return Get("ncode"); }

	public void SetNodeCode(String code) { set("ncode", code); }

	public void SetParent(IAbstractNode parent) { set("nparentid", parent == null ? null : parent.GetNodeId()); }

	/** Makes this the node of the object. */
	public void SetObject(ISitePlan object)
	{
		set("otype", object.GetObjectType());
		set("oid", object.GetObjectId());
	}

	/** Writes the node, a new one with a new id: 0, or -100 (also the errno) when the write fails. */
	public int Save(ICS ics)
	{
		if (Get("nid") == null)
			set("nid", ics.genID(true));
		try {
			table(ics).update("MERGE INTO SitePlanTree (nid, nparentid, nrank, otype, oid, ncode) KEY (nid) VALUES (?, ?, ?, ?, ?, ?)", Get("nid"),
					Get("nparentid"), Get("nrank"), Get("otype"), Get("oid"), Get("ncode"));
			return 0;
		} catch (SQLException e) {
			ics.SetErrno(-100);
			return -100;
		}
	}

	/** Reads the node with the id into this one (unchanged when there is none). */
	public void Read(ICS ics, Long nid)
	{
		IList rows = rows(ics, "SELECT * FROM SitePlanTree WHERE nid=?", nid);
		if (rows != null)
			row = new SitePlanNode(ics, rows).row;
	}

	/** The node with the id; null when there is none. */
	public static SitePlanNode Load(ICS ics, Long nid)
	{
		SitePlanNode node = new SitePlanNode();
		node.Read(ics, nid);
		return node.Get("nid") == null ? null : node;
	}

	/** The root of the publication, made when the publication has none yet. */
	public static SitePlanNode GetPubRoot(ICS ics, String pubid)
	{
		IList rows = rows(ics, "SELECT * FROM SitePlanTree WHERE otype='Publication' AND oid=?", pubid);
		if (rows != null)
			return new SitePlanNode(ics, rows);
		SitePlanNode root = new SitePlanNode();
		root.set("otype", "Publication");
		root.set("oid", pubid);
		return root.Save(ics) == 0 ? root : null;
	}

	/** The nodes of the object (the version is not kept); null when it has none. */
	public static IList Lookup(ICS ics, Object otype, IDBSerializable oid, Object version)
	{
		return rows(ics, "SELECT * FROM SitePlanTree WHERE otype=? AND oid=?", otype, oid.toString());
	}

	/**
	 * The child nodes in the order of the column (by rank when none is given), only the placed ones
	 * when placed is given; null when there are none. The callers name no list, type or code.
	 */
	public IList Children(ICS ics, String listName, String otype, String ncode, String placed, String orderBy)
	{
		return rows(ics, "SELECT * FROM SitePlanTree WHERE nparentid=?" + (placed == null ? "" : " AND nrank IS NOT NULL") + " ORDER BY "
				+ (orderBy == null ? "nrank" : orderBy) + ", nid", GetNodeId());
	}

	/** The nodes from this one up to the root of its tree. */
	public IList NodePath(ICS ics)
	{
		TableList path = new TableList(null, COLUMNS);
		for (SitePlanNode n = this; n != null; n = n.Get("nparentid") == null ? null : Load(ics, Long.valueOf(n.Get("nparentid")))) {
			Object[] values = new Object[COLUMNS.length];
			for (int i = 0; i < COLUMNS.length; i++)
				values[i] = n.Get(COLUMNS[i]);
			path.addRow(values);
		}
		return path;
	}

	/** Takes the ranks of the child nodes away: they stay children, unplaced. */
	public void UnplaceAllChildren(ICS ics)
	{
		try {
			table(ics).update("UPDATE SitePlanTree SET nrank=NULL WHERE nparentid=?", GetNodeId());
		} catch (SQLException e) {
			ics.SetErrno(-100);
		}
	}

	public void writeBinaryObject(ObjectOutputStream out) throws IOException { out.writeObject(row); }

	public void readBinaryObject(ObjectInputStream in) throws IOException, ClassNotFoundException { row = (Hashtable<String, String>) in.readObject(); }

	/** The rows of the query; null when there are none, or when it fails (errno -100). */
	private static IList rows(ICS ics, String sql, Object... values)
	{
		try {
			TableList rows = table(ics).select(sql, values);
			return rows.hasData() ? rows : null;
		} catch (SQLException e) {
			ics.SetErrno(-100);
			return null;
		}
	}

	private static HostICS table(ICS ics) throws SQLException
	{
		return ((HostICS) ics).makeTable("SitePlanTree (nid BIGINT PRIMARY KEY, nparentid BIGINT, nrank INT, otype VARCHAR(64), oid BIGINT, ncode VARCHAR(64))");
	}
}
