package com.zalralix.xcelerate.site;

// Stand-in for the host platform's publication (site): a row of the Publication table, with the
// asset types it enables in AssetTypePublication (and whether assets of a type can be children in
// its site plan, canbechild T). Not the host's code.

import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import java.sql.SQLException;

public class Publication
{
	private final Long id;

	private Publication(Long id)
	{
		this.id = id;
	}

	/** The publication with the id; null when there is none. */
	public static Publication Load(ICS ics, Long id, Object fields, boolean lock)
	{
		IList rows = rows(ics, "SELECT id FROM Publication WHERE id=?", id);
		return rows != null && rows.hasData() ? new Publication(id) : null;
	}

	/** The asset types the publication enables: assettype, canbechild. */
	public IList GetEnabledAssetTypes(ICS ics)
	{
		return rows(ics, "SELECT assettype, canbechild FROM AssetTypePublication WHERE pubid=? ORDER BY assettype", id);
	}

	/** The rows of the table (AssetType) of the types the publication enables, in the order of the column. */
	public IList Children(ICS ics, String table, String a, String b, String c, String orderBy)
	{
		return rows(ics, "SELECT " + table + ".* FROM " + table + ", AssetTypePublication WHERE AssetTypePublication.pubid=? AND AssetTypePublication.assettype="
				+ table + ".assettype ORDER BY " + orderBy, id);
	}

	/** The rows of the query; null when it fails (errno -100). */
	private static IList rows(ICS ics, String sql, Object value)
	{
		try {
			HostICS hics = (HostICS) ics;
			hics.makeTable("Publication (id BIGINT PRIMARY KEY, name VARCHAR(64), description VARCHAR(128))");
			hics.makeTable("AssetTypePublication (pubid BIGINT, assettype VARCHAR(64), canbechild VARCHAR(1))");
			return hics.select(sql, value);
		} catch (SQLException e) {
			ics.SetErrno(-100);
			return null;
		}
	}
}
