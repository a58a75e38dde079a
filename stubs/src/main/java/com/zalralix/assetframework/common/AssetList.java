package com.zalralix.assetframework.common;

// Stand-in for the asset framework's AssetList: a list of asset ids in one column, assetid,
// whose rows are set by index from 0. Not the host's code.

import com.zalralix.basic.common.StringColumnsList;

public class AssetList extends StringColumnsList
{
	protected String[] column1Array;

	public AssetList(int count)
	{
		super(count, "assetid");
		column1Array = columns[0];
	}

	public void setRow(int i, String assetID) { set(i, assetID); }
}
