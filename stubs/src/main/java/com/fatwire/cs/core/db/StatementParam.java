package com.fatwire.cs.core.db;

// Stand-in for the host platform's statement parameters: the values of a PreparedStmt's ?
// markers, by position from 0. Not the host's code.

import java.util.ArrayList;
import java.util.List;

public class StatementParam
{
	private final List<Object> values = new ArrayList<Object>();

	public void setString(int n, String v) { set(n, v); }

	public void setLong(int n, long v) { set(n, v); }

	private void set(int n, Object v)
	{
		while (values.size() <= n)
			values.add(null);
		values.set(n, v);
	}

	public List<Object> getValues() { return values; }
}
