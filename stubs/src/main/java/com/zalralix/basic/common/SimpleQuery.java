package com.zalralix.basic.common;

// Stand-in for the host platform's SimpleQuery: SELECT [DISTINCT] columns FROM tables [WHERE
// where], each column an expression under a name. Its IN clause ties an outer column to one of
// its named columns. Not the host's code.

import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.IQuery;

import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleQuery implements IQuery
{
	private final boolean distinct;
	private final CompositeString tables;
	private final CompositeString where;
	private final int maxIDCount;
	private final Map<String, CompositeString> columns = new LinkedHashMap<String, CompositeString>();

	/** @param where the condition, or null for none */
	public SimpleQuery(boolean distinct, String tables, String where)
	{
		this(distinct, text(tables), where == null ? null : text(where), 0);
	}

	SimpleQuery(boolean distinct, CompositeString tables, CompositeString where, int maxIDCount)
	{
		this.distinct = distinct;
		this.tables = tables;
		this.where = where;
		this.maxIDCount = maxIDCount;
	}

	static CompositeString text(String s) { return new CompositeString(new CompositeStringBuffer().append(s)); }

	/** A column that is its own expression. */
	public void addColumn(String name) { addColumn(name, name); }

	public void addColumn(String name, String expression) { addColumn(name, text(expression)); }

	public void addColumn(String name, CompositeString expression) { columns.put(name, expression); }

	public SimpleQuery duplicate()
	{
		SimpleQuery d = new SimpleQuery(distinct, tables, where, maxIDCount);
		d.columns.putAll(columns);
		return d;
	}

	public int getMaxIDCount() { return maxIDCount; }

	public CompositeString getExistsClause(CompositeString column, String queryColumn)
	{
		return new CompositeString(new CompositeStringBuffer().append(column).append(" IN (").append(select(new String[] { queryColumn }, false, null)).append(")"));
	}

	public String getQueryString(String[] columns, String unused1, String unused2, boolean distinct)
	{
		return select(columns, distinct, null).toString();
	}

	/** SELECT COUNT([DISTINCT] the columns' expressions) AS alias FROM ... */
	public String getCountQueryString(String[] columns, String alias)
	{
		return select(columns, false, alias).toString();
	}

	/** The SELECT; with countAlias the column expressions are counted under that name. */
	CompositeString select(String[] names, boolean distinct, String countAlias)
	{
		CompositeStringBuffer sb = new CompositeStringBuffer().append("SELECT ");
		boolean d = distinct || this.distinct;
		if (countAlias != null)
			sb.append("COUNT(").append(d ? "DISTINCT " : "");
		else if (d)
			sb.append("DISTINCT ");
		if (names == null)
			names = this.columns.keySet().toArray(new String[0]);
		for (int i = 0; i < names.length; i++) {
			CompositeString e = this.columns.get(names[i]);
			sb.append(i == 0 ? "" : ",").append(e == null ? names[i] : e);
			if (countAlias == null)
				sb.append(" AS ").append(names[i]);
		}
		if (names.length == 0)
			sb.append("*");
		if (countAlias != null)
			sb.append(") AS ").append(countAlias);
		sb.append(" FROM ").append(tables);
		if (where != null && !where.isEmpty())
			sb.append(" WHERE ").append(where);
		return new CompositeString(sb);
	}
}
