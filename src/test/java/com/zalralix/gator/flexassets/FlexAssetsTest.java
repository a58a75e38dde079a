/*
 * Checks flex assets built by page scripts from the pages directory. The scripts save and reload a
 * product with its definition, attribute values, file attribute and parents, then cover values
 * inherited from parents, ordered multiple values, and a filter that derives a value on save. page
 * runs a script and then any extra tags in one Pages session. rows flattens one column of a result
 * list so that each assertion compares a single string.
 */
package com.zalralix.gator.flexassets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.Pages;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** Flex assets and parents (pages/flexassets.page) and filters run on save, kept after a load (pages/flexfilters.page). */
public class FlexAssetsTest
{
	static Pages page(String file, String... more) throws Exception
	{
		Pages p = new Pages();
		p.run(Files.readAllLines(Paths.get("pages", file)).toArray(new String[0]));
		p.run(more);
		return p;
	}

	static String rows(IList l, String column) throws Exception
	{
		StringBuilder b = new StringBuilder();
		// Walks from row 1 until moveTo returns false and joins the values with commas and no
		// leading comma. An empty list gives "", and a one-row list holding 42 gives "42".
		for (int i = 1; l.moveTo(i); i++)
			b.append(i == 1 ? "" : ",").append(l.getValue(column));
		return b.toString();
	}

	@Test
	public void savesLoadsAndLinksAFlexAssetUnderParents() throws Exception
	{
		Pages p = page("flexassets.page");
		assertEquals(p.var("did"), p.var("q.template"));
		assertEquals("SKU-1", p.var("q.externalid"));
		assertEquals("77", p.var("q.render"));
		assertEquals("42", rows(p.ics.GetList("q.size"), "value"));
		assertTrue(p.ics.GetList("q.photo").moveTo(1));
		// The url attribute's value is read as bytes through getFileData and compared as text.
		assertEquals("polo.txt", new String(p.ics.GetList("q.photo").getFileData("urlvalue")));
		assertEquals(p.var("g2id"), rows(p.ics.GetList("q.parents"), "assetid"));
		assertEquals(2, p.ics.GetList("allparents").numRows());
		assertTrue(rows(p.ics.GetList("children"), "assetid").contains(p.var("pid")));
		assertEquals(p.var("gid"), rows(p.ics.GetList("roots"), "assetid"));
		assertEquals("Polo", rows(p.ics.GetList("sortedtyped"), "name"));
		assertEquals("", rows(p.ics.GetList("q.cleared"), "value"));
		// run returns the printed output. Loading the id held in pid is expected to report that no
		// Products asset exists there once the script has run.
		assertTrue(p.run("<asset:load type=\"Products\" id=\"$(pid)\" name=\"gone\"/>").contains("! no Products asset"));
	}

	@Test
	public void childrenShowTheirParentsValuesAndGetTheirChanges() throws Exception
	{
		Pages p = page("flexassets.page");
		assertEquals("yellow", rows(p.ics.GetList("inherited"), "value"));
		assertEquals(p.var("p2id"), rows(p.ics.GetList("inherited"), "assetid"));
		assertEquals("orange", rows(p.ics.GetList("inherited2"), "value"));
		assertEquals("orange", rows(p.ics.GetList("inherited3"), "value"));
	}

	@Test
	public void multipleValuesKeepTheirOrderAndOrdinals() throws Exception
	{
		// The extra tags build product m from the script's definition did and attribute ids color
		// and size. The mixed list supplies ordinals 3, 1 and 2 out of order. Both the script's
		// own q.color and the reloaded n.color are expected to keep the row order red, blue,
		// green, with the ordinals read back as doubles 3.0, 1.0, 2.0.
		Pages p = page("flexassets.page",
			"<asset:create type=\"Products\" name=\"m\"/>",
			"<asset:set name=\"m\" field=\"name\" value=\"Mix\"/>",
			"<seed:TemplateableAssetInstance method=\"settemplate\" name=\"m\" id=\"$(did)\"/>",
			"<host:setlist name=\"mixed\" columns=\"value,ordinal\" rows=\"red,3|blue,1|green,2\"/>",
			"<flexasset:setattribute name=\"m\" id=\"$(color)\" list=\"mixed\"/>",
			"<flexasset:setsingleattribute name=\"m\" id=\"$(size)\" value=\"1\"/>",
			"<asset:save type=\"Products\" name=\"m\" varname=\"mid\"/>",
			"<asset:load type=\"Products\" id=\"$(mid)\" name=\"n\"/>",
			"<flexasset:getattribute name=\"n\" id=\"$(color)\" listvarname=\"n.color\"/>");
		assertEquals("red,blue,green", rows(p.ics.GetList("q.color"), "value"));
		assertEquals("red,blue,green", rows(p.ics.GetList("n.color"), "value"));
		assertEquals("3.0,1.0,2.0", rows(p.ics.GetList("n.color"), "ordinal"));
	}

	@Test
	public void aDefinitionsFilterDerivesAValueOnSave() throws Exception
	{
		Pages p = page("flexfilters.page");
		// Saving yields exactly one derived row, and the reloaded q.derived holds the file the
		// filter produced.
		assertEquals(1, p.ics.GetList("derived").numRows());
		IList loaded = p.ics.GetList("q.derived");
		assertTrue(loaded.moveTo(1));
		assertEquals("kettle.txt", new String(loaded.getFileData("urlvalue")));
	}
}
