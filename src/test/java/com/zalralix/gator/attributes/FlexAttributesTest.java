/*
 * Sets a money attribute's value style, storage style, external table and a named argument through
 * the AttributeInstance seed. It then saves and reloads the attribute and reads each value back
 * through the matching getter. A second test checks that the type name spelled String is refused.
 */
package com.zalralix.gator.attributes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalralix.gator.Pages;

import org.junit.Test;

/** Flex attributes set through seed AttributeInstance, saved and read back after a load. */
public class FlexAttributesTest
{
	@Test
	public void keepsTypeStylesArgumentsAndExternalStorage() throws Exception
	{
		Pages p = new Pages();
		// Each setter changes only the in-memory asset a; reading the values from the reloaded b
		// shows they went through storage and came back.
		p.run("<asset:register type=\"PAttributes\" class=\"com.zalralix.gator.attributes.AttributeManager\"/>",
			"<asset:create type=\"PAttributes\" name=\"a\"/>",
			"<asset:set name=\"a\" field=\"name\" value=\"price\"/>",
			"<seed:AttributeInstance method=\"settype\" name=\"a\" type=\"money\"/>",
			"<seed:AttributeInstance method=\"setvaluestyle\" name=\"a\" value=\"single\"/>",
			"<seed:AttributeInstance method=\"setstoragestyle\" name=\"a\" value=\"remote\"/>",
			"<seed:AttributeInstance method=\"setexternaltable\" name=\"a\" value=\"PriceList\"/>",
			"<seed:AttributeInstance method=\"setargument\" name=\"a\" argname=\"stem\" value=\"yes\"/>",
			"<asset:save type=\"PAttributes\" name=\"a\" varname=\"id\"/>",
			"<asset:load type=\"PAttributes\" id=\"$(id)\" name=\"b\"/>",
			"<seed:AttributeInstance method=\"gettype\" name=\"b\" varname=\"type\"/>",
			"<seed:AttributeInstance method=\"getvaluestyle\" name=\"b\" varname=\"valuestyle\"/>",
			"<seed:AttributeInstance method=\"getstoragestyle\" name=\"b\" varname=\"storage\"/>",
			"<seed:AttributeInstance method=\"getexternaltable\" name=\"b\" varname=\"table\"/>",
			"<seed:AttributeInstance method=\"getargument\" name=\"b\" argname=\"stem\" varname=\"stem\"/>",
			"<asset:manager type=\"PAttributes\" name=\"am\"/>",
			"<seed:AttributeManager method=\"isused\" name=\"am\" id=\"$(id)\" varname=\"used\"/>");
		assertEquals("money", p.var("type"));
		assertEquals("single", p.var("valuestyle"));
		assertEquals("remote", p.var("storage"));
		assertEquals("PriceList", p.var("table"));
		assertEquals("yes", p.var("stem"));
		// The manager reports the just-saved attribute as not used, since nothing in this test
		// refers to it.
		assertEquals("false", p.var("used"));
	}

	@Test
	public void unknownTypeNameIsAnError() throws Exception
	{
		Pages p = new Pages();
		String printed = p.run("<asset:register type=\"PAttributes\" class=\"com.zalralix.gator.attributes.AttributeManager\"/>",
			"<asset:create type=\"PAttributes\" name=\"a\"/>",
			"<seed:AttributeInstance method=\"settype\" name=\"a\" type=\"String\"/>");
		// Type names are case sensitive: String gets the illegal-value message, while string is
		// accepted in AssetFrameworkTest.
		assertTrue(printed, printed.contains("Type value is illegal"));
	}
}
