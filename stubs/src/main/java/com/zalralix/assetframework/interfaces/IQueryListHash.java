package com.zalralix.assetframework.interfaces;

// Stand-in for the asset framework's IQueryListHash: a query list per asset type.
// Not the host's code.

import com.zalralix.basic.interfaces.IQueryList;

import java.util.Enumeration;

public interface IQueryListHash
{
	void add(String type, IQueryList list);
	IQueryList getList(String type);
	Enumeration<String> getTypes();
}
