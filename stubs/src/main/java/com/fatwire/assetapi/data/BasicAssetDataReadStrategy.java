package com.fatwire.assetapi.data;

// Stand-in for the host platform's choice of which attributes the data manager reads.
// Not the host's code.

import java.util.Arrays;
import java.util.List;

public enum BasicAssetDataReadStrategy
{
	/** Only the standard columns of the asset's main table. */
	basicStandAttributes("id", "name", "description", "subtype", "status", "createdby", "createddate",
		"updatedby", "updateddate");

	final List<String> columns;

	BasicAssetDataReadStrategy(String... columns)
	{
		this.columns = Arrays.asList(columns);
	}
}
