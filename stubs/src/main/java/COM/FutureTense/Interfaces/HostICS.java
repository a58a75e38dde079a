package COM.FutureTense.Interfaces;

// Stand-in for the host platform's request context (see ICS). Settings come from the ini files
// on the class path (futuretense.ini for the host, gator.ini for the plug-in), over which the
// settings handed to the constructor lie. SQL runs on the H2 database that ft.dburl names, or
// that lies in the folder ft.datadir names. Not the host's code.

import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class HostICS implements ICS
{
	private static final Map<String, Properties> iniFiles = new ConcurrentHashMap<String, Properties>();
	private static final Map<String, ISyncHash> syncHashes = new ConcurrentHashMap<String, ISyncHash>();
	private static final AtomicLong lastID = new AtomicLong(System.currentTimeMillis());
	private static final ThreadLocal<HostICS> current = new ThreadLocal<HostICS>();

	private final Properties settings;
	private Map<String, String> vars = new LinkedHashMap<String, String>();
	private final List<Map<String, String>> pushed = new ArrayList<Map<String, String>>();
	private final Map<String, String> sessionVars = new LinkedHashMap<String, String>();
	private final Map<String, Object> objects = new LinkedHashMap<String, Object>();
	private final Map<String, IList> lists = new LinkedHashMap<String, IList>();
	private final List<String> log = new ArrayList<String>();
	private int errno;
	private Connection connection;
	/** The tables of the stand-in host made on this connection. */
	private final Set<String> madeTables = new HashSet<String>();

	/** @param settings settings that override the ini files, or null */
	public HostICS(Properties settings)
	{
		this.settings = settings == null ? new Properties() : settings;
		current.set(this);
	}

	/** The context of this thread's request, for the remote seeds, which are handed none. */
	public static HostICS current() { return current.get(); }

	public String GetVar(String name) { return vars.get(name); }

	public void SetVar(String name, String value) { putOrRemove(vars, name, value); }

	public void SetVar(String name, FTVAL value) { SetVar(name, value == null ? null : value.getString()); }
	public void RemoveVar(String name) { vars.remove(name); }

	public void PushVars()
	{
		pushed.add(vars);
		vars = new LinkedHashMap<String, String>(vars);
	}

	public void PopVars()
	{
		if (!pushed.isEmpty())
			vars = pushed.remove(pushed.size() - 1);
	}

	public String GetSSVar(String name) { return sessionVars.get(name); }

	public void SetSSVar(String name, String value) { sessionVars.put(name, value); }

	/** Request arguments are the page's variables here; the text of one is the data of a posted file. */
	public FTVAL GetCgi(String name)
	{
		String v = vars.get(name);
		return v == null ? null : new FTVAL(FTVAL.BLOB, v.getBytes(), null);
	}

	public Object GetObj(String name) { return objects.get(name); }

	public void SetObj(String name, Object value) { putOrRemove(objects, name, value); }

	public IList GetList(String name) { return lists.get(name); }

	public void RegisterList(String name, IList list) { putOrRemove(lists, name, list); }

	/** A null value takes the name away. */
	private static <V> void putOrRemove(Map<String, V> map, String name, V value)
	{
		if (value == null)
			map.remove(name);
		else
			map.put(name, value);
	}

	public int GetErrno() { return errno; }
	public void SetErrno(int errno) { this.errno = errno; }
	public void ClearErrno() { errno = 0; }

	public String GetProperty(String name) { return GetProperty(name, "futuretense.ini", true); }

	/** Sets a setting over the ini files for the rest of this context. */
	public void setProperty(String name, String value) { settings.setProperty(name, value); }

	/** The value from the first of the ;-separated ini files that holds it; the constructor's settings come first. */
	public String GetProperty(String name, String files, boolean useCache)
	{
		String v = settings.getProperty(name);
		if (v != null)
			return v;
		for (String file : files.split(";")) {
			v = ini(file.trim()).getProperty(name);
			if (v != null)
				return v;
		}
		return null;
	}

	private static Properties ini(String file)
	{
		return iniFiles.computeIfAbsent(file, f -> {
			Properties p = new Properties();
			try (InputStream in = HostICS.class.getClassLoader().getResourceAsStream(f)) {
				if (in != null)
					p.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + f, e);
			}
			return p;
		});
	}

	public void LogMsg(String message) { log.add(message); }

	/** What LogMsg was given, in order. */
	public List<String> getLog() { return log; }

	public String genID(boolean unique) { return Long.toString(lastID.incrementAndGet()); }

	public ISyncHash GetSynchronizedHash(String name, boolean create, int timeout, int capacity, boolean a, boolean b)
	{
		if (!create)
			return syncHashes.get(name);
		return syncHashes.computeIfAbsent(name, n -> new SyncHash());
	}

	public IList SQL(String table, String sql, String listName, int limit, boolean cache, StringBuffer errors)
	{
		try (Statement st = getConnection().createStatement()) {
			if (limit > 0)
				st.setMaxRows(limit);
			TableList result;
			if (st.execute(sql))
				result = toList(listName, st.getResultSet());
			else
				result = new TableList(listName, new String[0]);
			errno = result.hasData() ? 0 : -101;
			if (listName != null)
				RegisterList(listName, result);
			return result;
		} catch (SQLException e) {
			errno = -100;
			if (errors != null)
				errors.append(e.getMessage());
			return null;
		}
	}

	/** Runs a prepared statement with the parameter values; null and errno -100 when it fails. */
	public IList SQL(PreparedStmt stmt, StatementParam param, boolean cache)
	{
		try {
			TableList result = select(stmt.getSQL(), param.getValues().toArray());
			errno = result.hasData() ? 0 : -101;
			return result;
		} catch (SQLException e) {
			errno = -100;
			return null;
		}
	}

	/** "column operator 'value'" for each of the comma-separated values, joined by the conjunction. */
	public String SQLExp(String table, String conjunction, String operator, String values, String column)
	{
		StringBuilder b = new StringBuilder();
		for (String v : values.split(","))
			b.append(b.length() == 0 ? "" : " " + conjunction + " ").append(column).append(operator).append("'").append(v.trim().replace("'", "''")).append("'");
		return b.toString();
	}

	/** Reads a whole result into a list, long text as text. */
	public static TableList toList(String name, ResultSet rs) throws SQLException
	{
		ResultSetMetaData md = rs.getMetaData();
		String[] columns = new String[md.getColumnCount()];
		for (int i = 0; i < columns.length; i++)
			columns[i] = md.getColumnLabel(i + 1).toLowerCase();
		TableList list = new TableList(name, columns);
		while (rs.next()) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				row[i] = md.getColumnType(i + 1) == java.sql.Types.CLOB ? rs.getString(i + 1) : rs.getObject(i + 1);
			list.addRow(row);
		}
		return list;
	}

	/** The connection to the host's database, opened on first use. */
	public Connection getConnection() throws SQLException
	{
		if (connection == null) {
			String url = GetProperty("ft.dburl");
			if (url == null || url.length() == 0)
				url = "jdbc:h2:file:" + new java.io.File(GetProperty("ft.datadir"), "host").getAbsolutePath();
			// the plug-in's SQL names columns "value", a keyword to H2
			url += ";NON_KEYWORDS=VALUE";
			connection = DriverManager.getConnection(url, GetProperty("ft.dbuser"), GetProperty("ft.dbpassword"));
		}
		return connection;
	}

	/** An element is a page file, <name>.page, under the folder that ft.elementdir names. */
	public boolean IsElement(String name) { return name != null && element(name).isFile(); }

	private java.io.File element(String name) { return new java.io.File(GetProperty("ft.elementdir"), name + ".page"); }

	/** Runs the element's page with the arguments as variables; false when there is no such element or it fails. */
	public boolean CallElement(String name, FTValList args)
	{
		if (!IsElement(name))
			return false;
		for (java.util.Enumeration e = args.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			SetVar(key, args.getValString(key));
		}
		try {
			new COM.FutureTense.Apps.PageRunner(this, System.out).runPage(java.nio.file.Files.readAllLines(element(name).toPath()));
			return true;
		} catch (Exception e) {
			LogMsg("Element " + name + ": " + e.getMessage());
			return false;
		}
	}

	/** The one tag the plug-in runs: ASSET.LOAD (TYPE, OBJECTID) stores the asset as object NAME. */
	public void runTag(String tag, FTValList args)
	{
		String type = args.getValString("TYPE"), id = args.getValString("OBJECTID");
		try {
			SetObj(args.getValString("NAME"), loadAsset(type, id));
		} catch (Exception e) {
			LogMsg(tag + " " + type + " " + id + ": " + e.getMessage());
		}
	}

	/** The asset of the type, by its manager, or an asset maker's asset when the type has no manager; null when there is none. */
	public Object loadAsset(String type, String id) throws Exception
	{
		com.zalralix.assetframework.interfaces.IAssetManager am = com.zalralix.assetframework.interfaces.AssetTypeManagerFactory.getATM(this).locateAssetManager(type);
		return am != null ? am.load(id) : com.zalralix.assetmaker.asset.AMAsset.load(this, type, id);
	}

	/** The rows of a query whose ? marks take the values. */
	public TableList select(String sql, Object... values) throws SQLException
	{
		try (PreparedStatement st = getConnection().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				st.setObject(i + 1, values[i]);
			return toList(null, st.executeQuery());
		}
	}

	/** Makes a table of the stand-in host's own (its definition: name and columns) the first time this connection needs it. */
	public HostICS makeTable(String definition) throws SQLException
	{
		if (madeTables.add(definition))
			update("CREATE TABLE IF NOT EXISTS " + definition);
		return this;
	}

	/** Runs a statement whose ? marks take the values. */
	public void update(String sql, Object... values) throws SQLException
	{
		try (PreparedStatement st = getConnection().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				st.setObject(i + 1, values[i]);
			st.executeUpdate();
		}
	}

	/** The rich-text index: rows (idx, entry, value) of the SearchIndex table; no ranking, every hit has relevance 1. */
	public boolean IndexCreate(String index, String fields, String engine, String charset, StringBuffer errors)
	{
		return index(errors, "DELETE FROM SearchIndex WHERE idx=?", index);
	}

	public boolean IndexDestroy(String index, String engine, String charset, StringBuffer errors)
	{
		return index(errors, "DELETE FROM SearchIndex WHERE idx=?", index);
	}

	public ISearchEngine GetSearchEngine(String engine, String charset, StringBuffer errors)
	{
		return new ISearchEngine()
		{
			public int addBulkIndexEntry(String index, int count, String[] ids, String[] values, String[] types)
			{
				for (int i = 0; i < count; i++) {
					// an entry with a content type names files (;-separated), whose text is indexed
					StringBuilder text = new StringBuilder(types == null || types[i] == null ? values[i] : "");
					for (String f : types == null || types[i] == null ? new String[0] : values[i].split(";"))
						try {
							text.append(f.length() == 0 ? "" : new String(java.nio.file.Files.readAllBytes(new java.io.File(f).toPath())) + ";");
						} catch (IOException e) {
							errors.append(e.getMessage());
							return -100;
						}
					if (!index(errors, "DELETE FROM SearchIndex WHERE idx=? AND entry=?", index, ids[i]) || !index(errors, "INSERT INTO SearchIndex VALUES (?, ?, ?)", index, ids[i], text.toString()))
						return -100;
				}
				return 1;
			}

			public int deleteBulkIndexEntry(String index, int count, String[] ids)
			{
				for (int i = 0; i < count; i++)
					if (!index(errors, "DELETE FROM SearchIndex WHERE idx=? AND entry=?", index, ids[i]))
						return -100;
				return 1;
			}
		};
	}

	/** The entries whose text holds the expression (or, with none, the relevance text), without regard to case: columns ENTRY, RELEVANCE. */
	public IList Search(String index, String expression, String relevance, String parser, int max, String a, String b, String engine, String charset, StringBuffer errors)
	{
		String text = expression == null || expression.length() == 0 ? relevance : expression;
		if (!index(errors, null))
			return null;
		try {
			TableList result = select("SELECT entry AS \"ENTRY\", '1' AS \"RELEVANCE\" FROM SearchIndex WHERE idx=? AND LOWER(value) LIKE ? LIMIT ?", index, "%" + (text == null ? "" : text.toLowerCase()) + "%", max > 0 ? max : Integer.MAX_VALUE);
			errno = result.hasData() ? 0 : -101;
			return result.hasData() ? result : null;
		} catch (SQLException e) {
			errno = -100;
			errors.append(e.getMessage());
			return null;
		}
	}

	private boolean index(StringBuffer errors, String sql, Object... values)
	{
		try {
			makeTable("SearchIndex (idx VARCHAR(255), entry VARCHAR(64), value CLOB)");
			if (sql != null)
				update(sql, values);
			return true;
		} catch (SQLException e) {
			errno = -100;
			errors.append(e.getMessage());
			return false;
		}
	}

	/** Every variable, by name. */
	public Map<String, String> getVars() { return vars; }

	/** Every registered list, by name. */
	public Map<String, IList> getLists() { return lists; }

	/** Every object, by name. */
	public Map<String, Object> getObjects() { return objects; }

	public void close() throws SQLException
	{
		if (connection != null)
			connection.close();
		connection = null;
		madeTables.clear();
	}

	static class SyncHash extends ConcurrentHashMap<String, Object> implements ISyncHash
	{
		public Object remove(Object key) { return super.remove(key); }
	}
}
