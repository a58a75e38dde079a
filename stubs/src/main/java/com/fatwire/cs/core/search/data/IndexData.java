package com.fatwire.cs.core.search.data;

// Stand-in for the host platform's indexed value of a result row. Not the host's code.

public class IndexData
{
	private final String data;

	IndexData(String data)
	{
		this.data = data;
	}

	public String getData() { return data; }
}
