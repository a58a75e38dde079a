package com.zalralix.basic.common;

// Stand-in for the host platform's BaseTable: a table of the host's database with its SQL
// helpers and the catalog manager (callCatalogManager), which creates, fills, updates and drops
// tables from an argument list. createtable adds the id column that every table has, and
// remembers the table's upload folder in SystemInfo; a column whose name starts with "url" is an
// upload column, whose value is a file under that folder. Not the host's code.

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.TableList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BaseTable
{
	/** The host's table of tables: each table's upload folder. */
	private static final String SYSTEMINFO = "SystemInfo";
	private static final String DELETEFILES = "Delete uploaded file(s)";

	private final ICS ics;
	private final String tableName;

	public BaseTable(ICS ics, String tableName)
	{
		this.ics = ics;
		this.tableName = tableName;
	}

	public String getTableName() { return tableName; }

	public ICS getICS() { return ics; }

	public String quoteSQLString(String s) { return XcelProperties.quoteSQLString(ics, s); }

	/** The rows of a query; the tables argument names what a cache would key on. */
	public IListBasic querySQL(String sql, String tables) throws AssetException { return querySQL(sql); }

	public IListBasic querySQL(String sql) throws AssetException
	{
		TableList list = select(sql);
		list.rename(tableName);
		return list;
	}

	/** The rows of a query whose ? marks take the values, their upload columns read from the table's upload folder. */
	public TableList select(String sql, Object... values) throws AssetException
	{
		try {
			TableList list = host().select(sql, values);
			list.setUploadDir(uploadDir(tableName));
			return list;
		} catch (SQLException e) {
			throw failure(e);
		}
	}

	public void executeSQL(String sql, String tables) throws AssetException { executeSQL(sql); }

	public void executeSQL(String sql) throws AssetException
	{
		try (Statement st = host().getConnection().createStatement()) {
			st.execute(sql);
		} catch (SQLException e) {
			throw failure(e);
		}
	}

	public int countSQL(String sql) throws AssetException { return countSQL(sql, tableName, true); }

	public int countSQL(String sql, String tables) throws AssetException { return countSQL(sql, tables, true); }

	/**
	 * The countvar column of the query's first row. A count of several columns, which H2 writes as
	 * a count of one row value, is handed to it in that form.
	 */
	public int countSQL(String sql, String tables, boolean useCache) throws AssetException
	{
		IListBasic list = querySQL(sql.replaceAll("COUNT\\((DISTINCT )?([^()]*,[^()]*)\\)", "COUNT($1($2))"));
		try {
			return list.hasData() ? Integer.parseInt(list.getValue("countvar")) : 0;
		} catch (NoSuchFieldException e) {
			throw new AssetException(e);
		}
	}

	/** Deletes the rows whose idColumn is among the ids that the query selects. */
	public void deleteSQL(String selectSQL, String idColumn) throws AssetException
	{
		executeSQL("DELETE FROM " + tableName + " WHERE " + idColumn + " IN (" + selectSQL + ")");
	}

	/** Runs the catalog command that the list's ftcmd names on the table that tablename names. */
	public void callCatalogManager(FTValList args) throws AssetException
	{
		String cmd = args.getValString("ftcmd");
		String table = args.getValString("tablename");
		if (table == null)
			table = tableName;
		try {
			if ("createtable".equals(cmd))
				createTable(table, args);
			else if ("deletetable".equals(cmd)) {
				host().update("DROP TABLE IF EXISTS " + table);
				systemInfo().update("DELETE FROM " + SYSTEMINFO + " WHERE tblname=?", table);
			}
			else if ("addrow".equals(cmd))
				addRow(table, columns(table), args, "");
			else if ("addrows".equals(cmd)) {
				Map<String, Boolean> columns = columns(table);
				for (int i = 0; hasRow(columns, args, i); i++)
					addRow(table, columns, args, Integer.toString(i));
			}
			else if ("updaterow".equals(cmd) || "updaterow2".equals(cmd) || "editrow".equals(cmd))
				updateRow(table, columns(table), args, "");
			else if ("updaterows".equals(cmd) || "updaterows2".equals(cmd)) {
				Map<String, Boolean> columns = columns(table);
				for (int i = 0; hasRow(columns, args, i); i++)
					updateRow(table, columns, args, Integer.toString(i));
			}
			else if ("deleterow".equals(cmd))
				deleteRow(table, columns(table), args);
			else
				throw new AssetException("Unknown catalog command: " + cmd);
		} catch (SQLException e) {
			throw failure(e);
		} catch (IOException e) {
			ics.SetErrno(-100);
			throw new AssetException(e);
		}
	}

	private void createTable(String table, FTValList args) throws SQLException
	{
		StringBuilder cols = new StringBuilder();
		boolean hasId = false;
		for (int i = 0; args.getValString("colname" + i) != null; i++) {
			String name = args.getValString("colname" + i);
			hasId |= name.equalsIgnoreCase("id");
			cols.append(", ").append(name).append(' ').append(args.getValString("colvalue" + i));
		}
		host().update("CREATE TABLE " + table + " (" + (hasId ? cols.substring(2) : "id BIGINT PRIMARY KEY" + cols) + ")");
		systemInfo().update("DELETE FROM " + SYSTEMINFO + " WHERE tblname=?", table);
		host().update("INSERT INTO " + SYSTEMINFO + " (tblname, defdir) VALUES (?, ?)", table, args.getValString("uploadDir"));
	}

	/** Whether row n of a numbered list has a value for any of the columns. */
	private static boolean hasRow(Map<String, Boolean> columns, FTValList args, int n)
	{
		for (String c : columns.keySet())
			if (args.getVal(c + n) != null)
				return true;
		return false;
	}

	private void addRow(String table, Map<String, Boolean> columns, FTValList args, String suffix) throws SQLException, IOException
	{
		List<String> names = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		String id = null;
		for (String c : columns.keySet()) {
			FTVAL v = args.getVal(c + suffix);
			if (c.equalsIgnoreCase("id")) {
				id = v == null || v.getString().length() == 0 ? ics.genID(true) : v.getString();
				v = null;
				names.add(c);
				values.add(id);
			}
			if (v != null) {
				names.add(c);
				values.add(value(table, c, columns.get(c), v, args, suffix));
			}
		}
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < names.size(); i++)
			marks.append(i == 0 ? "?" : ", ?");
		host().update("INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES (" + marks + ")", values.toArray());
		if (id != null)
			ics.SetVar("newid", id);
	}

	/**
	 * Sets the given columns of the row that id names, or else the table's first column. The
	 * columns that updaterowNullColumns lists and that are not given, or given empty, become NULL.
	 */
	private void updateRow(String table, Map<String, Boolean> columns, FTValList args, String suffix) throws SQLException, IOException
	{
		String key = key(columns, args, suffix);
		String nulls = "," + String.valueOf(args.getValString("updaterowNullColumns")).toLowerCase() + ",";
		StringBuilder set = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (String c : columns.keySet()) {
			FTVAL v = args.getVal(c + suffix);
			boolean empty = v == null || v.getString() == null || v.getString().length() == 0;
			if (c.equals(key) || (v == null && !nulls.contains("," + c + ",")))
				continue;
			set.append(set.length() == 0 ? "" : ", ").append(c).append("=?");
			values.add(empty && nulls.contains("," + c + ",") ? null : value(table, c, columns.get(c), v, args, suffix));
		}
		if (set.length() == 0)
			return;
		values.add(args.getValString(key + suffix));
		host().update("UPDATE " + table + " SET " + set + " WHERE " + key + "=?", values.toArray());
	}

	/** Deletes the row that id, or else the table's first column, names; with its uploaded files when asked. */
	private void deleteRow(String table, Map<String, Boolean> columns, FTValList args) throws SQLException, AssetException
	{
		String key = key(columns, args, "");
		String where = " FROM " + table + " WHERE " + key + "=?";
		if ("yes".equalsIgnoreCase(args.getValString(DELETEFILES))) {
			String dir = uploadDir(table);
			try {
				TableList rows = host().select("SELECT *" + where, args.getValString(key));
				for (int r = 1; rows.moveTo(r); r++)
					for (String c : columns.keySet())
						if (c.startsWith("url") && rows.getValue(c) != null && dir != null)
							new File(dir, rows.getValue(c)).delete();
			} catch (NoSuchFieldException e) {
				throw new AssetException(e);
			}
		}
		host().update("DELETE" + where, args.getValString(key));
	}

	/**
	 * The value to store: for an upload column given bytes or a file, the data is written to a
	 * file under the table's upload folder (in the folder that column_folder names, under the name
	 * that column_file names) and the column holds its path there.
	 */
	private Object value(String table, String column, boolean text, FTVAL v, FTValList args, String suffix) throws SQLException, IOException
	{
		String dir = column.startsWith("url") && v.GetType() != FTVAL.STRING ? uploadDir(table) : null;
		if (dir == null)
			return v.getString().length() == 0 && !text ? null : v.getString();
		String folder = args.getValString(column + suffix + "_folder");
		String file = args.getValString(column + suffix + "_file");
		String path = (folder == null || folder.length() == 0 ? "" : folder + "/") + ics.genID(true) + "_" + (file == null ? column : file);
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		byte[] data = v.getBlob();
		Files.write(f.toPath(), data == null ? new byte[0] : data);
		return path;
	}

	/** The column that picks a row: id when given, else the table's first declared column. */
	private static String key(Map<String, Boolean> columns, FTValList args, String suffix)
	{
		if (args.getVal("id" + suffix) != null)
			return "id";
		List<String> names = new ArrayList<String>(columns.keySet());
		return names.get(0).equals("id") ? names.get(1) : names.get(0);
	}

	/** The table's columns, lower case, in table order, each with whether it holds text (an empty text value stays empty, other columns take it as NULL). */
	private Map<String, Boolean> columns(String table) throws SQLException
	{
		Map<String, Boolean> columns = new LinkedHashMap<String, Boolean>();
		try (ResultSet rs = host().getConnection().getMetaData().getColumns(null, null, table.toUpperCase(), null)) {
			while (rs.next())
				columns.put(rs.getString("COLUMN_NAME").toLowerCase(), rs.getString("TYPE_NAME").matches(".*(CHAR|CLOB).*"));
		}
		if (columns.isEmpty())
			throw new SQLException("No such table: " + table);
		return columns;
	}

	/** The upload folder that createtable recorded for the table, or null. */
	private String uploadDir(String table) throws SQLException
	{
		TableList row = systemInfo().select("SELECT defdir FROM " + SYSTEMINFO + " WHERE tblname=?", table);
		try {
			return row.hasData() ? (String) row.getObject("defdir") : null;
		} catch (NoSuchFieldException e) {
			throw new SQLException(e);
		}
	}

	/** The host, its database made to hold the SystemInfo table. */
	private HostICS systemInfo() throws SQLException
	{
		return host().makeTable(SYSTEMINFO + " (tblname VARCHAR(64) PRIMARY KEY, defdir VARCHAR(255))");
	}

	private HostICS host() { return (HostICS) ics; }

	private AssetException failure(SQLException e)
	{
		ics.SetErrno(-100);
		ics.LogMsg(e.getMessage());
		return new AssetException(e.getMessage(), e);
	}
}
