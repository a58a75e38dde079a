/*
 * Tests recommendations built by pages/recommendations.page, and the accumulator on its own.
 * page() runs the script in a fresh session, fails if the output mentions errno, and then runs any
 * extra tags. ids joins a list's assetid column and vars joins variable values, both
 * comma-separated, so an expected order and an actual order compare as one string.
 */
package com.zalralix.gator.relationships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.Pages;
import com.zalralix.gator.recaccumulator.RecommendationAccumulator;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** Recommendations (pages/recommendations.page): the rule engine fires nothing, so promotion overrides are what comes out. */
public class RecommendationsTest
{
	private static Pages page(String... more) throws Exception
	{
		Pages p = new Pages();
		String printed = p.run(Files.readAllLines(Paths.get("pages", "recommendations.page")).toArray(new String[0]));
		assertFalse(printed, printed.contains("errno"));
		p.run(more);
		return p;
	}

	private static String ids(Pages p, String list) throws Exception
	{
		IList l = p.ics.GetList(list);
		StringBuilder b = new StringBuilder();
		// Stops at the first row that moveTo cannot reach, so an empty list gives "".
		for (int i = 1; l.moveTo(i); i++)
			b.append(i == 1 ? "" : ",").append(l.getValue("assetid"));
		return b.toString();
	}

	private static String vars(Pages p, String... vars)
	{
		StringBuilder b = new StringBuilder();
		for (String v : vars)
			b.append(b.length() == 0 ? "" : ",").append(p.var(v));
		return b.toString();
	}

	@Test
	public void recommendationsStoredAndGiven() throws Exception
	{
		Pages p = page();
		assertEquals("Products", p.var("types0"));
		assertEquals("highest,true,none", vars(p, "style", "overrideable", "maptype"));
		assertEquals(6, p.ics.GetList("manual").numRows());
		assertEquals("NUMSEGS=1,shoppers;", p.ics.GetList("encodings").getValue("encoding"));
		assertEquals("", ids(p, "beforepromotion"));
		// sorted by size, two of them picked at random, and nothing once it is not overrideable
		assertEquals(vars(p, "hat", "sock", "shoe"), ids(p, "sized"));
		assertEquals(2, p.ics.GetList("sizedtwo").numRows());
		assertEquals("", ids(p, "notoverridden"));
		// a product's own related products, in no set order
		assertEquals(2, p.ics.GetList("related").numRows());
		assertEquals(2, p.ics.GetList("located").numRows());
		assertEquals(vars(p, "sock"), ids(p, "removed"));
		assertEquals("", ids(p, "cleared"));
	}

	@Test
	public void anEmptyListOfAssetsGetsNoRecommendations() throws Exception
	{
		// Boot gets shoe as a recommendation at confidence 0.4 and is saved. getrecommendations
		// over the script's seeds list then yields shoe, while the list none, built with no rows,
		// yields nothing.
		Pages p = page("<asset:load type=\"Products\" id=\"$(boot)\" name=\"b\"/>",
			"<seed:RelatableAssetInstance method=\"addrecommendation\" name=\"b\" relid=\"$(rel)\" type=\"Products\" id=\"$(shoe)\" confidence=\"0.4\"/>",
			"<asset:save type=\"Products\" name=\"b\"/>",
			"<host:setlist name=\"none\" columns=\"assetid\" rows=\"\"/>",
			"<seed:RelatableAssetManager method=\"getrecommendations\" name=\"pm\" assets=\"seeds\" relid=\"$(rel)\" listvarname=\"fromseeds\"/>",
			"<seed:RelatableAssetManager method=\"getrecommendations\" name=\"pm\" assets=\"none\" relid=\"$(rel)\" listvarname=\"fromnone\"/>");
		assertEquals(vars(p, "shoe"), ids(p, "fromseeds"));
		assertEquals("", ids(p, "fromnone"));
	}

	@Test
	public void aClearedSourceNoLongerRaisesAConfidence() throws Exception
	{
		RecommendationAccumulator ra = new RecommendationAccumulator();
		// Two sources give item 1 confidences of 0.2 and 0.9. After the first getRecommendations,
		// clearing source high must drop its 0.9, so the next call reports 0.2, compared with zero
		// tolerance.
		ra.addItemToAccumulator("low", "Products", "1", 0.2);
		ra.addItemToAccumulator("high", "Products", "1", 0.9);
		ra.getRecommendations(null);
		ra.clearAccumulator("high");
		IList l = ra.getRecommendations(null).getQueryList().getResults();
		l.moveTo(1);
		assertEquals(0.2, Double.parseDouble(l.getValue("confidence")), 0);
	}

	@Test
	public void manualRecommendationsOfABucketGoHighestFirst() throws Exception
	{
		Pages p = page();
		assertEquals(vars(p, "hat", "shoe", "sock"), ids(p, "sortedmanual"));
	}

	@Test
	public void onlyTheAllowedAssetTypesComeOutHighestFirst() throws Exception
	{
		Pages p = page();
		assertEquals(vars(p, "shoe", "hat"), ids(p, "similar"));
		// setallassettypes lifts the type limit on r2. After the save, the similar collection also
		// returns news, ahead of shoe and hat.
		p.run("<seed:RelationshipInstance method=\"setallassettypes\" name=\"r2\"/>",
			"<asset:save type=\"AdvCols\" name=\"r2\"/>",
			"<seed:CommerceContext method=\"getrecommendations\" collection=\"similar\" listvarname=\"any\"/>");
		assertEquals(vars(p, "news", "shoe", "hat"), ids(p, "any"));
	}
}
