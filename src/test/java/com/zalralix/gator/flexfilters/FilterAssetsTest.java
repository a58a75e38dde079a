/*
 * Tests filter assets that run DocTransformation. filter() installs the filter type manager and
 * registers PAttributes and PFilter with their managers. It then saves a url attribute named
 * manual and a filter named totext, whose two arguments point at that attribute and at the text
 * transformer, and reloads the filter as g. Each test starts from that fresh session and queries g
 * through FlexFilterInstance seeds.
 */
package com.zalralix.gator.flexfilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalralix.gator.Pages;

import org.junit.Test;

/** Filter assets (seeds FlexFilterInstance, FilterManager, FilterInfo) running DocTransformation. */
public class FilterAssetsTest
{
	private static Pages filter() throws Exception
	{
		Pages p = new Pages();
		// Each type is registered before asset:create is called for it. The attribute is saved
		// before the filter's arguments name it, so manual can later appear among the legal input
		// attribute values.
		p.run("<seed:FlexFilterTypeManager method=\"install\" acl=\"Browser\"/>",
			"<seed:FlexFilterTypeManager method=\"add\" filtertype=\"PFilter\" attributetype=\"PAttributes\"/>",
			"<asset:register type=\"PAttributes\" class=\"com.zalralix.gator.attributes.AttributeManager\"/>",
			"<asset:register type=\"PFilter\" class=\"com.zalralix.gator.flexfilters.FlexFilterManager\"/>",
			"<asset:create type=\"PAttributes\" name=\"a\"/>",
			"<asset:set name=\"a\" field=\"name\" value=\"manual\"/>",
			"<seed:AttributeInstance method=\"settype\" name=\"a\" type=\"url\"/>",
			"<asset:save type=\"PAttributes\" name=\"a\"/>",
			"<host:setlist name=\"xargs\" columns=\"name,value\" rows=\"Input attribute name,manual|Document transformer name,text\"/>",
			"<asset:create type=\"PFilter\" name=\"f\"/>",
			"<asset:set name=\"f\" field=\"name\" value=\"totext\"/>",
			"<seed:FlexFilterInstance method=\"setclass\" name=\"f\" class=\"DocTransformation\"/>",
			"<seed:FlexFilterInstance method=\"setargs\" name=\"f\" list=\"xargs\"/>",
			"<asset:save type=\"PFilter\" name=\"f\" varname=\"filter\"/>",
			"<asset:load type=\"PFilter\" id=\"$(filter)\" name=\"g\"/>");
		return p;
	}

	@Test
	public void keepsClassAndArgumentsAndListsLegalValues() throws Exception
	{
		Pages p = filter();
		p.run("<seed:FilterManager method=\"getfilters\" listvarname=\"filters\"/>",
			"<seed:FlexFilterInstance method=\"getclass\" name=\"g\" varname=\"class\"/>",
			"<seed:FlexFilterInstance method=\"getargs\" name=\"g\" listvarname=\"args\"/>",
			"<seed:FlexFilterInstance method=\"getlegalargs\" name=\"g\" listvarname=\"legal\"/>",
			"<seed:FlexFilterInstance method=\"getarglegalvalues\" name=\"g\" argument=\"Document transformer name\" listvarname=\"xforms\"/>",
			"<seed:FlexFilterInstance method=\"getarglegalvalues\" name=\"g\" argument=\"Input attribute name\" listvarname=\"attrs\"/>");
		// getfilters reports the fully qualified class name, while getclass on the instance gives
		// the short name that was passed to setclass.
		assertEquals("com.zalralix.gator.filters.DocTransformation", p.ics.GetList("filters").getValue("classname"));
		assertEquals("DocTransformation", p.var("class"));
		// The two args rows match the two rows of xargs. legal lists five arguments, of which only
		// two were set.
		assertEquals(2, p.ics.GetList("args").numRows());
		assertEquals(5, p.ics.GetList("legal").numRows());
		assertEquals("text", p.ics.GetList("xforms").getValue("value"));
		assertEquals("manual", p.ics.GetList("attrs").getValue("value"));
	}

	@Test
	public void editUrlNeedsALoggedInUser() throws Exception
	{
		Pages p = filter();
		// Without a logged-in user the tag prints a Not logged in message, and the test expects
		// errno -12028 afterwards.
		String printed = p.run("<seed:FlexFilterInstance method=\"getediturl\" name=\"g\" varname=\"url\"/>");
		assertTrue(printed, printed.contains("Not logged in"));
		assertEquals(-12028, p.ics.GetErrno());
	}
}
