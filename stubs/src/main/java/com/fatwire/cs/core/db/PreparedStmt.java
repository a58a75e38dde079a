package com.fatwire.cs.core.db;

// Stand-in for the host platform's prepared statement: SQL with ? markers and the tables it
// reads; ICS.SQL runs it with a StatementParam's values. Not the host's code.

import java.util.List;

public class PreparedStmt
{
	private final String sql;

	public PreparedStmt(String sql, List<String> tables)
	{
		this.sql = sql;
	}

	public String getSQL() { return sql; }

	public StatementParam newParam() { return new StatementParam(); }

	/** Names the column that marker n stands for; H2 finds the types itself. */
	public void setElement(int n, String table, String column) {}
}
