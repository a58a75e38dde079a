/*
 * Builds a Segments asset from form-style variables named s:field, saves and reloads it, and
 * checks three things: its rating ruleset, its ruleset map as scattered by asset:print, and the
 * rule and encoding lists from its manager.
 */
package com.zalralix.gator.segments;

import static org.junit.Assert.assertEquals;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.Pages;

import org.junit.Test;

/** A segment's rating ruleset and map, from the form variables, read back; rule ids and encodings. */
public class SegmentsTest
{
	@Test
	public void ratingRulesetAndMap() throws Exception
	{
		Pages p = new Pages();
		// The map has a total of 1 and entry 0 as key, type and value. asset:gather reads every s:
		// variable into the new asset, as a form post would, before the save.
		p.run("<asset:register type=\"Segments\" class=\"com.zalralix.gator.segments.SegmentManager\"/>",
			"<host:setvar name=\"s:name\" value=\"shoppers\"/>",
			"<host:setvar name=\"s:ruleset\" value=\"&lt;ruleset&gt;&lt;encoding&gt;SEG=1&lt;/encoding&gt;&lt;/ruleset&gt;\"/>",
			"<host:setvar name=\"s:rulesetmap:total\" value=\"1\"/>",
			"<host:setvar name=\"s:rulesetmap:0:key\" value=\"p1\"/>",
			"<host:setvar name=\"s:rulesetmap:0:type\" value=\"asset\"/>",
			"<host:setvar name=\"s:rulesetmap:0:value\" value=\"Products:1001\"/>",
			"<asset:create type=\"Segments\" name=\"s\"/>",
			"<asset:gather name=\"s\"/>",
			"<asset:save type=\"Segments\" name=\"s\" varname=\"seg\"/>",
			"<asset:load type=\"Segments\" id=\"$(seg)\" name=\"t\"/>",
			"<seed:RatedAssetInstance method=\"getratingrules\" name=\"t\" varname=\"rules\"/>",
			"<asset:print name=\"t\"/>",
			"<asset:manager type=\"Segments\" name=\"m\"/>",
			"<seed:RatedAssetManager method=\"getrules\" name=\"m\" listvarname=\"ids\"/>",
			"<seed:RatedAssetManager method=\"getencoding\" name=\"m\" listvarname=\"enc\"/>");
		assertEquals("<ruleset><encoding>SEG=1</encoding></ruleset>", p.var("rules"));
		// asset:print scattered t's fields into t: variables, so map entry 0 reappears as
		// t:rulesetmap:0:value.
		assertEquals("Products:1001", p.var("t:rulesetmap:0:value"));
		IList ids = p.ics.GetList("ids"), enc = p.ics.GetList("enc");
		ids.moveTo(1);
		// Row 1 of the rules list holds the ruleset id the asset scattered as t:ruleset_id. Row 1
		// of the encoding list holds the text inside the ruleset's encoding element.
		assertEquals(p.var("t:ruleset_id"), ids.getValue("ruleid"));
		enc.moveTo(1);
		assertEquals("SEG=1", enc.getValue("encoding"));
	}
}
