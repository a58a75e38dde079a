package com.zalralix.basic.interfaces;

// Stand-in for the host platform's QueryListFactory: makes cache keys and query lists. A query
// list runs its query on the host's H2 database when its results are first asked for; merged
// lists are put together then too. Not the host's code.

import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.TableList;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class QueryListFactory
{
	public static ICacheKeys makeCacheKey() { return new CacheKeys(); }

	public static IQueryList makeList(IList list)
	{
		return new QueryList(null, null, () -> list instanceof IListBasic ? (IListBasic) list : combine(null, null, new IList[] { list }, null, false));
	}

	public static IQueryList makeQuery(ICS ics, IQuery query, String table) { return makeQuery(ics, query, null, null, table); }

	public static IQueryList makeQuery(ICS ics, IQuery query, ICacheKeys keys, String table) { return makeQuery(ics, query, null, keys, table); }

	/** @param addendum what follows the query's SQL (an ORDER BY), or null */
	public static IQueryList makeQuery(ICS ics, IQuery query, String addendum, ICacheKeys keys, String table)
	{
		if (keys == null) {
			keys = makeCacheKey();
			if (table != null)
				keys.addKey(table);
		}
		String sql = query.getQueryString(null, null, null, false) + (addendum == null ? "" : " " + addendum);
		return new QueryList(query, keys, () -> {
			try (Statement st = ((HostICS) ics).getConnection().createStatement()) {
				return HostICS.toList(null, st.executeQuery(sql));
			} catch (SQLException e) {
				throw new AssetException(e.getMessage() + " in " + sql, e);
			}
		});
	}

	/**
	 * The rows of the lists with the union of their columns, after a column typeColumn holding
	 * types[k] for the rows of list k (if typeColumn is given). With distinct each row is kept
	 * once, and of rows equal but for maxColumn the one with the larger number there.
	 */
	public static TableList combine(String typeColumn, String[] types, IList[] lists, String maxColumn, boolean distinct) throws AssetException
	{
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		if (typeColumn != null)
			names.add(typeColumn);
		for (IList l : lists)
			for (int i = 0; i < l.numColumns(); i++)
				names.add(l.getColumnName(i).toLowerCase());
		String[] columns = names.toArray(new String[0]);
		int max = maxColumn == null ? -1 : new ArrayList<String>(names).indexOf(maxColumn.toLowerCase());
		Map<Object, Object[]> rows = new LinkedHashMap<Object, Object[]>();
		try {
			for (int k = 0; k < lists.length; k++) {
				IList l = lists[k];
				for (int r = 1; l.moveTo(r); r++) {
					Object[] row = new Object[columns.length];
					List<Object> key = new ArrayList<Object>();
					for (int i = 0; i < columns.length; i++) {
						row[i] = i == 0 && typeColumn != null ? types[k] : has(l, columns[i]) ? l.getValue(columns[i]) : null;
						if (i != max)
							key.add(row[i]);
					}
					Object[] old = rows.get(distinct ? key : Integer.valueOf(rows.size()));
					if (old == null || max >= 0 && Double.parseDouble(String.valueOf(row[max])) > Double.parseDouble(String.valueOf(old[max])))
						rows.put(distinct ? key : Integer.valueOf(rows.size()), row);
				}
			}
		} catch (NoSuchFieldException e) {
			throw new AssetException(e);
		}
		TableList result = new TableList(null, columns);
		for (Object[] row : rows.values())
			result.addRow(row);
		return result;
	}

	private static boolean has(IList l, String column)
	{
		for (int i = 0; i < l.numColumns(); i++)
			if (l.getColumnName(i).equalsIgnoreCase(column))
				return true;
		return false;
	}

	/** Where a list's rows come from. */
	public interface Rows
	{
		IListBasic get() throws AssetException;
	}

	public static class QueryList implements IQueryList
	{
		private final IQuery query;
		private final ICacheKeys keys;
		private final Rows rows;
		private IListBasic results;

		public QueryList(IQuery query, ICacheKeys keys, Rows rows)
		{
			this.query = query;
			this.keys = keys == null ? makeCacheKey() : keys;
			this.rows = rows;
		}

		public ICacheKeys getCacheKeys() { return keys; }
		public IQuery getQuery() { return query; }
		public int getResultCount() throws AssetException { return getResults().numRows(); }

		public IListBasic getResults() throws AssetException
		{
			if (results == null)
				results = rows.get();
			return results;
		}

		public IQueryList merge(IQueryList other) { return mergeMax(other, null); }

		public IQueryList mergeMax(IQueryList other, String column)
		{
			CacheKeys k = new CacheKeys();
			k.keys.addAll(((CacheKeys) keys).keys);
			k.keys.addAll(((CacheKeys) other.getCacheKeys()).keys);
			return new QueryList(null, k, () -> combine(null, null, new IList[] { getResults(), other.getResults() }, column, true));
		}
	}

	static class CacheKeys implements ICacheKeys
	{
		final LinkedHashSet<String> keys = new LinkedHashSet<String>();

		public void addKey(String key) { keys.add(key); }

		public ICacheKeys duplicate()
		{
			CacheKeys d = new CacheKeys();
			d.keys.addAll(keys);
			return d;
		}

		public String getKeyString() { return String.join(",", keys); }

		public void merge(ICacheKeys other) { keys.addAll(((CacheKeys) other).keys); }
	}
}
