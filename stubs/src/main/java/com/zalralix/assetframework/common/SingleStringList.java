package com.zalralix.assetframework.common;

// Stand-in for the asset framework's SingleStringList, the host's one-column list as the asset
// framework hands it out. Not the host's code.

public class SingleStringList extends com.zalralix.basic.common.SingleStringList
{
	public SingleStringList(int count, String column)
	{
		super(count, column);
	}
}
