/*
 * Runs pages/assetset.page once for the whole class, then checks the lists and counts it left in
 * the shared context. A few tests run extra page lines on that same context. Asset ids are made at
 * run time, so rows maps each id back to its product's variable name before comparing. Tests that
 * add lines use new names, such as zeroed and nosuch.count, so they don't overwrite what the page
 * set up.
 */
package com.zalralix.gator.assetset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.Pages;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/** Asset sets (pages/assetset.page) over four products: Polo (red, blue; 42), Tee (red; 38), Jacket (green; 50), Cap (blue; 1). */
public class AssetSetTest
{
	/**
	 * Shared by every test in the class and filled once by runPage.
	 */
	private static Pages p;

	@BeforeClass
	public static void runPage() throws Exception
	{
		p = new Pages();
		// Paths.get resolves against the working directory, so the page file is found only when
		// tests run from the project root.
		p.run(Files.readAllLines(Paths.get("pages", "assetset.page")).toArray(new String[0]));
	}

	/** The column of each row, with asset ids given by their variable names. */
	public static String rows(Pages p, String list, String column) throws Exception
	{
		// Walks rows from 1 while moveTo succeeds and joins the column with commas; an empty list
		// gives an empty string.
		IList l = p.ics.GetList(list);
		StringBuilder b = new StringBuilder();
		for (int i = 1; l.moveTo(i); i++)
		{
			String v = l.getValue(column);
			// A value equal to a product's id variable is replaced by that name, e.g. Jacket's id
			// becomes jacket; other values, such as ratings, pass through unchanged.
			for (String name : new String[] { "polo", "tee", "jacket", "cap" })
				if (v.equals(p.var(name)))
					v = name;
			b.append(i == 1 ? "" : ",").append(v);
		}
		return b.toString();
	}

	@Test
	public void searchedListedSingleAndEmptySets() throws Exception
	{
		assertEquals("4", p.var("all.count"));
		assertEquals("polo,tee", rows(p, "reds.list", "assetid"));
		assertEquals("tee,cap", rows(p, "listed.list", "assetid"));
		assertEquals("jacket", rows(p, "one.list", "assetid"));
		assertEquals("0", p.var("none.count"));
	}

	@Test
	public void picksRatedAssetsByMethod() throws Exception
	{
		// Expects rating 70 on all four rows, as the page set them up.
		assertEquals("70,70,70,70", rows(p, "rated", "rating"));
		assertEquals(2, p.ics.GetList("highest").numRows());
		assertEquals("jacket,polo", rows(p, "first", "assetid"));
		// a random pick stops at an asset of confidence 0
		p.run("<host:setlist name=\"zero\" columns=\"assettype,assetid,confidence\" rows=\"Products,$(tee),0|Products,$(cap),1\"/>",
			"<assetset:setlistedassets name=\"zeroed\" assettypes=\"Products\" assets=\"zero\"/>",
			"<assetset:establishratings name=\"zeroed\" defaultrating=\"70\"/>",
			"<assetset:getassetlist name=\"zeroed\" maxcount=\"2\" method=\"random\" listvarname=\"zeroed.random\"/>");
		// Tee has confidence 0 and cap has 1; even with maxcount 2, the pick returns only cap.
		assertEquals("cap", rows(p, "zeroed.random", "assetid"));
	}

	@Test
	public void eachConstraintKindAndQueryStyle() throws Exception
	{
		assertEquals("polo,jacket", rows(p, "bigs.list", "assetid"));
		assertEquals("polo,cap", rows(p, "bls.list", "assetid"));
		assertEquals("polo,tee,jacket", rows(p, "eithers.list", "assetid"));
		assertEquals("polo,tee", rows(p, "reds.join", "assetid"));
		assertEquals("polo,tee", rows(p, "reds.intersect", "assetid"));
	}

	@Test
	public void sortsWithARowForEachValueOfAnAsset() throws Exception
	{
		assertEquals("jacket,polo,tee,cap", rows(p, "sorted", "assetid"));
		// Polo has two colors, so sorting by color gives five rows for four assets: blue (polo,
		// cap), green (jacket), then red (polo, tee).
		assertEquals("blue,blue,green,red,red", rows(p, "bycolor.list", "SORT_color"));
		assertEquals("5", p.var("bycolor.count"));
	}

	@Test
	public void valuesOfTheSetAlsoSeveralAtOnceAndByAsset() throws Exception
	{
		assertEquals("blue,green,red", rows(p, "colors", "value"));
		assertEquals("3", p.var("colors.count"));
		assertEquals("blue,green,red", rows(p, "mv:color", "value"));
		// Sizes come back in the order 50, 42, 38, 1.
		assertEquals("50,42,38,1", rows(p, "mv:size", "value"));
		// The list name ba: carries polo's id, so only polo's own sizes are read.
		assertEquals("42", rows(p, "ba:" + p.var("polo") + ":size", "value"));
		// An attribute the set lacks gives a count of 0 and does not fail.
		p.run("<assetset:getattributevaluecount name=\"all\" typename=\"PAttributes\" attribute=\"nosuch\" varname=\"nosuch.count\"/>");
		assertEquals("0", p.var("nosuch.count"));
	}

	@Test
	public void remoteSeedsSearchWithAStateInLists() throws Exception
	{
		// Each printed row carries the asset's type and id, 1.0, 100 and its size: 42 for Polo and
		// 38 for Tee.
		String printed = p.run("<rae:ASGetAssetList searchstate=\"ss.red\" assettypes=\"Products\" list=\"bysize\" listvarname=\"rae.list\"/>");
		assertTrue(printed, printed.contains("1: Products | " + p.var("polo") + " | 1.0 | 100 | 42"));
		assertTrue(printed, printed.contains("2: Products | " + p.var("tee") + " | 1.0 | 100 | 38"));
		assertTrue(p.run("<rae:ASGetAssetCount searchstate=\"ss.red\" assettypes=\"Products\"/>").contains("AssetCount=2"));
		assertTrue(p.run("<rae:ASGetAttributeValues searchstate=\"ss.red\" assettypes=\"Products\" typename=\"PAttributes\" attribute=\"size\"/>").contains("2: 42"));
	}

	@Test
	public void anUnknownAttributeGivesTheCodesError() throws Exception
	{
		p.run("<assetset:setsearchedassets name=\"bads\" assettypes=\"Products\" constraint=\"bad\"/>");
		// An unknown attribute in a constraint leaves error number -13102 in the context.
		assertEquals(-13102, p.ics.GetErrno());
	}
}
