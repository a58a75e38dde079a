package com.fatwire.search.util;

// Stand-in for the host platform's search helpers: search criteria from the JSON query that a
// content query asset keeps (its urlquery field). Not the host's code. The query is one flat
// JSON object of string or number values:
//   {"AssetType": "PAttributes", "description": "shop"}
// AssetType (required) names the one asset type searched (its main table); every other key names
// a field (column) of that table whose value must equal the given one. The site id comes apart.

import com.fatwire.services.beans.search.SearchCriteria;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchUtils
{
	private static final Pattern PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-+\\w.]+))");

	public static SearchCriteria buildSearchCriteriaFromJson(String json, long siteId)
	{
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (Matcher m = PAIR.matcher(String.valueOf(json)); m.find();)
			fields.put(m.group(1).replaceAll("\\\\(.)", "$1"), m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3));
		String assetType = fields.remove("AssetType");
		if (assetType == null)
			throw new IllegalArgumentException("No AssetType in the query " + json);
		return new SearchCriteria(assetType, fields, siteId);
	}
}
