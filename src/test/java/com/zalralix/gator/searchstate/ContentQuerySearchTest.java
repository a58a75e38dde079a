/*
 * Creates PAttributes assets and stores a ContentQuery row whose urlquery column holds a JSON
 * filter. It loads that row as an object and runs searchstate:contentquerysearch against it,
 * checking the list each tag registers. The tag's own sortorder, maxresults and sortfield shape
 * the same query. A tag naming no loaded asset still leaves an object under its name.
 */
package com.zalralix.gator.searchstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.Pages;

import org.junit.Test;

/** The JSON query of a content query asset run through the contentquerysearch tag. */
public class ContentQuerySearchTest
{
	@Test
	public void searchesTheAssetsThePageMade() throws Exception
	{
		Pages p = new Pages();
		p.run("<asset:register type=\"PAttributes\" class=\"com.zalralix.gator.attributes.AttributeManager\"/>");
		// Each entry is name,description; two of the three have description shop, so the query
		// should match only size and color.
		for (String n : new String[] { "size,shop", "color,shop", "weight,other" })
			p.run("<asset:create type=\"PAttributes\" name=\"a\"/>", "<asset:set name=\"a\" field=\"name\" value=\"" + n.split(",")[0] + "\"/>",
				"<asset:set name=\"a\" field=\"description\" value=\"" + n.split(",")[1] + "\"/>", "<asset:save type=\"PAttributes\" name=\"a\"/>");
		// The escaped urlquery is unescaped to {"AssetType": "PAttributes", "description":
		// "shop"}, and the new row is loaded as cq before either search runs.
		String printed = p.run("<asset:amcreate type=\"ContentQuery\" varname=\"id\" urlquery=\"{&quot;AssetType&quot;: &quot;PAttributes&quot;, &quot;description&quot;: &quot;shop&quot;}\" listsize=\"10\" sortfield=\"name\" sortorder=\"Ascending\"/>",
			"<asset:load type=\"ContentQuery\" id=\"$(id)\" name=\"cq\"/>",
			"<searchstate:contentquerysearch name=\"hits\" assetname=\"cq\"/>",
			"<searchstate:contentquerysearch name=\"top\" assetname=\"cq\" sortorder=\"desc\" maxresults=\"1\"/>");
		assertEquals(printed, 0, p.ics.GetErrno());
		IList hits = p.ics.GetList("hits");
		assertEquals(2, hits.numRows());
		// An ascending sort on name puts color in row 1 and size in row 2; rows count from 1.
		hits.moveTo(1);
		assertEquals("color", hits.getValue("name"));
		assertEquals("PAttributes", hits.getValue("AssetType"));
		hits.moveTo(2);
		assertEquals("size", hits.getValue("name"));
		IList top = p.ics.GetList("top");
		assertEquals(1, top.numRows());
		// Reversing the order with desc and capping it at one result keeps size, the last name in
		// ascending order.
		top.moveTo(1);
		assertEquals("size", top.getValue("name"));
	}

	@Test
	public void aQueryWithoutASortTakesTheTagsSort() throws Exception
	{
		Pages p = new Pages();
		p.run("<asset:register type=\"PAttributes\" class=\"com.zalralix.gator.attributes.AttributeManager\"/>",
			"<asset:create type=\"PAttributes\" name=\"a\"/>", "<asset:set name=\"a\" field=\"name\" value=\"size\"/>",
			"<asset:save type=\"PAttributes\" name=\"a\"/>");
		// The query itself has no sort, so the tag's sortfield="name" supplies it.
		String printed = p.run("<asset:amcreate type=\"ContentQuery\" varname=\"id\" urlquery=\"{&quot;AssetType&quot;: &quot;PAttributes&quot;}\" listsize=\"10\"/>",
			"<asset:load type=\"ContentQuery\" id=\"$(id)\" name=\"cq\"/>",
			"<searchstate:contentquerysearch name=\"hits\" assetname=\"cq\" sortfield=\"name\"/>");
		assertEquals(printed, 0, p.ics.GetErrno());
		assertEquals(1, p.ics.GetList("hits").numRows());
	}

	@Test
	public void withoutAnAssetCreatesASearchStateUnderTheName() throws Exception
	{
		Pages p = new Pages();
		// No object named none exists, yet the tag still stores a search state under ss without
		// setting an errno.
		String printed = p.run("<searchstate:contentquerysearch name=\"ss\" assetname=\"none\"/>");
		assertEquals(printed, 0, p.ics.GetErrno());
		assertNotNull(p.ics.GetObj("ss"));
	}
}
