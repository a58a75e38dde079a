/*
 * Registers the attribute manager for PAttributes, then creates, saves, loads and deletes one
 * attribute through asset tags. It checks the loaded fields and, with direct SQL, the rows in
 * AssetPublication and PAttributes.
 */
package com.zalralix.gator.attributes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalralix.gator.Pages;

import org.junit.Test;

/** The asset framework path under the attribute type: install, save, load, delete. */
public class AssetFrameworkTest
{
	@Test
	public void savesLoadsAndDeletesAnAttribute() throws Exception
	{
		Pages p = new Pages();
		p.run("<asset:register type=\"PAttributes\" class=\"com.zalralix.gator.attributes.AttributeManager\"/>",
			"<asset:create type=\"PAttributes\" name=\"a\"/>",
			"<asset:set name=\"a\" field=\"name\" value=\"color\"/>",
			"<seed:AttributeInstance method=\"settype\" name=\"a\" type=\"string\"/>",
			"<seed:AttributeInstance method=\"setattributetypeid\" name=\"a\" id=\"42\"/>",
			"<asset:save type=\"PAttributes\" name=\"a\" varname=\"id\"/>",
			"<asset:load type=\"PAttributes\" id=\"$(id)\" name=\"b\"/>",
			"<asset:print name=\"b\"/>");
		// The save wrote the new id to variable id; the loaded copy is read back through the b:
		// variables.
		String id = p.var("id");
		assertEquals("color", p.var("b:name"));
		assertEquals("string", p.var("b:type"));
		assertEquals("PL", p.var("b:status"));
		assertTrue(p.ics.select("SELECT * FROM AssetPublication WHERE assettype='PAttributes' AND assetid=?", id).hasData());
		assertTrue(p.ics.select("SELECT * FROM PAttributes WHERE id=? AND attributetype IS NULL", id).hasData());
		String printed = p.run("<asset:delete type=\"PAttributes\" id=\"$(id)\"/>",
			"<asset:load type=\"PAttributes\" id=\"$(id)\" name=\"c\"/>");
		// After the delete, a load prints a not-found message, makes no object c, and leaves no
		// AssetPublication row for the id.
		assertTrue(printed, printed.contains("no PAttributes asset"));
		assertNull(p.ics.GetObj("c"));
		assertFalse(p.ics.select("SELECT * FROM AssetPublication WHERE assetid=?", id).hasData());
	}
}
