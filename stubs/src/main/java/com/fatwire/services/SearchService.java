package com.fatwire.services;

// Stand-in for the host platform's search service: a plain search over the asset tables (no index).
// The criteria's asset type names the main table; its fields must equal their values; with a site,
// the asset must have an AssetPublication row for it. A row holds the table's columns and AssetType.
// Not the host's code.

import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.TableList;

import com.fatwire.cs.core.search.data.ResultRow;
import com.fatwire.cs.core.search.query.SortOrder;
import com.fatwire.services.beans.search.SearchCriteria;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SearchService
{
	private final ICS ics;

	SearchService(ICS ics)
	{
		this.ics = ics;
	}

	/** At most max rows, in the order the sort list gives (none: by id). */
	public List<ResultRow> search(SearchCriteria sc, int max, List<SortOrder> sort) throws SQLException, NoSuchFieldException
	{
		StringBuilder sql = new StringBuilder("SELECT * FROM " + sc.assetType + " WHERE 1=1");
		List<Object> values = new ArrayList<Object>();
		for (Map.Entry<String, String> f : sc.fields.entrySet()) {
			sql.append(" AND ").append(f.getKey()).append("=?");
			values.add(f.getValue());
		}
		if (sc.siteId > 0) {
			sql.append(" AND id IN (SELECT assetid FROM AssetPublication WHERE assettype=? AND pubid=?)");
			values.add(sc.assetType);
			values.add(sc.siteId);
		}
		StringBuilder order = new StringBuilder();
		for (SortOrder s : sort == null ? new ArrayList<SortOrder>() : sort)
			order.append(s.getField()).append(s.isAscending() ? " ASC, " : " DESC, ");
		sql.append(" ORDER BY ").append(order).append("id LIMIT ?");
		values.add(max);
		TableList rows = ((HostICS) ics).select(sql.toString(), values.toArray());
		List<ResultRow> found = new ArrayList<ResultRow>();
		for (int r = 1; rows.moveTo(r); r++) {
			Map<String, String> row = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (int c = 0; c < rows.numColumns(); c++)
				row.put(rows.getColumnName(c), rows.getValue(rows.getColumnName(c)));
			row.put("AssetType", sc.assetType);
			found.add(new ResultRow(row));
		}
		return found;
	}
}
