package com.zalralix.assetframework.interfaces;

// Stand-in for the asset framework's TypedQueryListFactory: typed lists made from a list per type
// (makeTyped) or from one list whose type column names each row's type (makeGlobal), which is
// split by that column when asked for per type. Not the host's code.

import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.TableList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TypedQueryListFactory
{
	public static IQueryListHash makeQueryListHash() { return new QueryListHash(); }

	public static ITypedQueryList makeTyped(String typeColumn, IQueryListHash lists) { return new TypedList(typeColumn, lists, null); }

	public static ITypedQueryList makeGlobal(String typeColumn, IQueryList list) { return new TypedList(typeColumn, null, list); }

	static class QueryListHash implements IQueryListHash
	{
		final Map<String, IQueryList> lists = new LinkedHashMap<String, IQueryList>();

		public void add(String type, IQueryList list) { lists.put(type, list); }
		public IQueryList getList(String type) { return lists.get(type); }
		public Enumeration<String> getTypes() { return Collections.enumeration(new ArrayList<String>(lists.keySet())); }
	}

	static class TypedList implements ITypedQueryList
	{
		private final String typeColumn;
		private IQueryListHash hash;
		private IQueryList list;

		TypedList(String typeColumn, IQueryListHash hash, IQueryList list)
		{
			this.typeColumn = typeColumn;
			this.hash = hash;
			this.list = list;
		}

		public IQueryList getQueryList()
		{
			if (list == null) {
				Map<String, IQueryList> lists = ((QueryListHash) hash).lists;
				String[] types = lists.keySet().toArray(new String[0]);
				ICacheKeys keys = QueryListFactory.makeCacheKey();
				try {
					for (IQueryList l : lists.values())
						keys.merge(l.getCacheKeys());
				} catch (NoSuchFieldException e) {
					throw new IllegalStateException(e.getMessage(), e);
				}
				list = new QueryListFactory.QueryList(null, keys, () -> {
					IList[] results = new IList[types.length];
					for (int i = 0; i < types.length; i++)
						results[i] = lists.get(types[i]).getResults();
					return QueryListFactory.combine(typeColumn, types, results, null, false);
				});
			}
			return list;
		}

		/** A global list is split by its type column here. */
		public IQueryListHash getQueryListHash()
		{
			if (hash == null) {
				hash = makeQueryListHash();
				try {
					IList all = list.getResults();
					Map<String, List<Object[]>> rows = new LinkedHashMap<String, List<Object[]>>();
					String[] columns = new String[all.numColumns()];
					for (int i = 0; i < columns.length; i++)
						columns[i] = all.getColumnName(i);
					for (int r = 1; all.moveTo(r); r++) {
						Object[] row = new Object[columns.length];
						for (int i = 0; i < columns.length; i++)
							row[i] = all.getObject(columns[i]);
						rows.computeIfAbsent(all.getValue(typeColumn), t -> new ArrayList<Object[]>()).add(row);
					}
					for (Map.Entry<String, List<Object[]>> e : rows.entrySet()) {
						TableList t = new TableList(null, columns);
						for (Object[] row : e.getValue())
							t.addRow(row);
						hash.add(e.getKey(), new QueryListFactory.QueryList(null, list.getCacheKeys(), () -> t));
					}
				} catch (AssetException | NoSuchFieldException e) {
					throw new IllegalStateException(e.getMessage(), e);
				}
			}
			return hash;
		}

		public ITypedQueryList filterTypes(String[] types)
		{
			IQueryListHash h = makeQueryListHash();
			for (String t : types)
				if (getQueryListHash().getList(t) != null)
					h.add(t, getQueryListHash().getList(t));
			return makeTyped(typeColumn, h);
		}

		public ITypedQueryList merge(ITypedQueryList other) { return mergeMax(other, null); }

		public ITypedQueryList mergeMax(ITypedQueryList other, String column)
		{
			IQueryListHash h = makeQueryListHash();
			for (IQueryListHash from : Arrays.asList(getQueryListHash(), other.getQueryListHash()))
				for (String t : Collections.list(from.getTypes())) {
					IQueryList mine = h.getList(t);
					h.add(t, mine == null ? from.getList(t) : mine.mergeMax(from.getList(t), column));
				}
			return makeTyped(typeColumn, h);
		}
	}
}
