package com.fatwire.services.beans.search;

// Stand-in for the host platform's search criteria: the asset type searched, the fields that must
// equal their values, and the site (none when not above 0). Not the host's code.

import java.util.Map;

public class SearchCriteria
{
	public final String assetType;
	public final Map<String, String> fields;
	public final long siteId;

	public SearchCriteria(String assetType, Map<String, String> fields, long siteId)
	{
		this.assetType = assetType;
		this.fields = fields;
		this.siteId = siteId;
	}
}
