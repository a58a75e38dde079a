package com.zalralix.assetframework.common;

// Stand-in for the asset framework's BaseList, the host's row cursor as the asset framework
// hands it out. Not the host's code.

public abstract class BaseList extends com.zalralix.basic.common.BaseList
{
	public BaseList(int count)
	{
		super(count);
	}
}
