package COM.FutureTense.Interfaces;

// Stand-in for the host platform's ICS, the request context every tag and seed works through:
// variables, objects, registered lists, error numbers, settings and SQL. Only the members the
// plug-in calls. Not the host's code; HostICS is the implementation.

public interface ICS
{
	String GetVar(String name);
	void SetVar(String name, String value);
	void SetVar(String name, FTVAL value);
	void RemoveVar(String name);
	void PushVars();
	void PopVars();
	String GetSSVar(String name);
	FTVAL GetCgi(String name);

	Object GetObj(String name);
	void SetObj(String name, Object value);

	IList GetList(String name);
	void RegisterList(String name, IList list);

	int GetErrno();
	void SetErrno(int errno);
	void ClearErrno();

	String GetProperty(String name);
	String GetProperty(String name, String iniFiles, boolean useCache);
	void LogMsg(String message);
	String genID(boolean unique);
	ISyncHash GetSynchronizedHash(String name, boolean create, int timeout, int capacity, boolean a, boolean b);

	IList SQL(String table, String sql, String listName, int limit, boolean cache, StringBuffer errors);
	IList SQL(com.fatwire.cs.core.db.PreparedStmt stmt, com.fatwire.cs.core.db.StatementParam param, boolean cache);
	boolean IsElement(String name);
	boolean CallElement(String name, FTValList args);
	void runTag(String tag, FTValList args);

	String SQLExp(String table, String conjunction, String operator, String values, String column);

	boolean IndexCreate(String index, String fields, String engine, String charset, StringBuffer errors);
	boolean IndexDestroy(String index, String engine, String charset, StringBuffer errors);
	ISearchEngine GetSearchEngine(String engine, String charset, StringBuffer errors);
	IList Search(String index, String expression, String relevance, String parser, int max, String a, String b, String engine, String charset, StringBuffer errors);
}
