/*
 * Tests a promotion's stored parts. promotion() registers Promotions with PromotionManager and
 * uses amcreate to create relationship rel and products p1 and p2. It then builds promotion summer
 * with a discount ruleset read from variable d, goals edited by index, and two recommendation
 * overrides, one of which points at id 404, which was never created. The promotion is saved as
 * promo. Each test reloads or copies it and checks what came through the save.
 */
package com.zalralix.gator.promotions;

import static org.junit.Assert.assertEquals;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.Pages;
import com.zalralix.xcelerate.interfaces.IReplicate;

import org.junit.Test;

/** A promotion's discount ruleset, goals and recommendation overrides, saved and read back. */
public class PromotionsTest
{
	private static Pages promotion() throws Exception
	{
		Pages p = new Pages();
		p.run("<asset:register type=\"Promotions\" class=\"com.zalralix.gator.promotions.PromotionManager\"/>",
			"<asset:amcreate type=\"AdvCols\" varname=\"rel\" status=\"ED\"/>",
			"<asset:amcreate type=\"Products\" varname=\"p1\" status=\"ED\"/>",
			"<asset:amcreate type=\"Products\" varname=\"p2\" status=\"ED\"/>",
			"<asset:create type=\"Promotions\" name=\"p\"/>",
			"<asset:set name=\"p\" field=\"name\" value=\"summer\"/>",
			"<host:setvar name=\"d\" value=\"&lt;ruleset&gt;&lt;encoding&gt;DISC=10&lt;/encoding&gt;&lt;/ruleset&gt;\"/>",
			"<seed:PromotionInstance method=\"setdiscount\" name=\"p\" varname=\"d\"/>",
			"<seed:PromotionInstance method=\"addgoal\" name=\"p\" goal=\"shoes\"/>",
			"<seed:PromotionInstance method=\"addgoal\" name=\"p\" goal=\"hats\"/>",
			"<seed:PromotionInstance method=\"addgoal\" name=\"p\" goal=\"socks\"/>",
			"<seed:PromotionInstance method=\"changegoal\" name=\"p\" index=\"1\" goal=\"caps\"/>",
			"<seed:PromotionInstance method=\"deletegoal\" name=\"p\" index=\"0\"/>",
			"<seed:PromotionInstance method=\"addrecommendationoverride\" name=\"p\" relid=\"$(rel)\" assettype=\"Products\" assetid=\"$(p1)\" recommendedtype=\"Products\" recommendedid=\"$(p2)\" confidence=\"0.5\"/>",
			"<seed:PromotionInstance method=\"addrecommendationoverride\" name=\"p\" relid=\"$(rel)\" recommendedtype=\"Products\" recommendedid=\"404\"/>",
			"<asset:save type=\"Promotions\" name=\"p\" varname=\"promo\"/>");
		return p;
	}

	@Test
	public void goalsOverridesAndDiscounts() throws Exception
	{
		Pages p = promotion();
		p.run("<asset:load type=\"Promotions\" id=\"$(promo)\" name=\"q\"/>",
			"<seed:PromotionInstance method=\"getgoals\" name=\"q\" listvarname=\"goals\"/>",
			"<seed:PromotionInstance method=\"getrecommendationoverrides\" name=\"q\" listvarname=\"overrides\"/>",
			"<seed:PromotionInstance method=\"getdiscount\" name=\"q\" varname=\"disc\"/>",
			"<asset:manager type=\"Promotions\" name=\"m\"/>",
			"<host:setlist name=\"promos\" columns=\"assetid\" rows=\"$(promo)\"/>",
			"<seed:PromotionManager method=\"getdiscounts\" name=\"m\" assets=\"promos\" listvarname=\"discounts\"/>");
		IList goals = p.ics.GetList("goals"), overrides = p.ics.GetList("overrides"), discounts = p.ics.GetList("discounts");
		assertEquals(2, goals.numRows());
		goals.moveTo(1);
		assertEquals("caps", goals.getValue("goal"));
		// the override of a missing product is dropped on save
		assertEquals(1, overrides.numRows());
		overrides.moveTo(1);
		assertEquals(p.var("p2"), overrides.getValue("recommendedassetid"));
		assertEquals("<ruleset><encoding>DISC=10</encoding></ruleset>", p.var("disc"));
		discounts.moveTo(1);
		// getdiscounts lists a ruleset id for each asset in promos, and that id must match the
		// DiscountRuleset_id field on the loaded instance.
		assertEquals(((PromotionInstance) p.ics.GetObj("q")).get(Schema.DiscountRuleset_id), discounts.getValue("ruleid"));
	}

	@Test
	public void aClearedDiscountDeletesItsRuleset() throws Exception
	{
		Pages p = promotion();
		p.run("<asset:load type=\"Promotions\" id=\"$(promo)\" name=\"q\"/>");
		// The ruleset id is read before clearing, because setting an empty discount and saving is
		// expected to delete that row from VMRulesets.
		String ruleid = ((PromotionInstance) p.ics.GetObj("q")).get(Schema.DiscountRuleset_id);
		p.run("<host:setvar name=\"d\" value=\"\"/>",
			"<seed:PromotionInstance method=\"setdiscount\" name=\"q\" varname=\"d\"/>",
			"<asset:save type=\"Promotions\" name=\"q\"/>");
		assertEquals(0, p.ics.select("SELECT id FROM VMRulesets WHERE id=?", ruleid).numRows());
	}

	@Test
	public void rereadKeepsGoalsOnce() throws Exception
	{
		Pages p = promotion();
		p.run("<asset:load type=\"Promotions\" id=\"$(promo)\" name=\"q\"/>", "<asset:manager type=\"Promotions\" name=\"m\"/>");
		PromotionInstance q = (PromotionInstance) p.ics.GetObj("q");
		((PromotionManager) p.ics.GetObj("m")).readLocalData(q, true, 0, 0);
		assertEquals(2, q.getAllGoals().numRows());
	}

	@Test
	public void potentialPromotionsAreTheOwners() throws Exception
	{
		Pages p = promotion();
		p.run("<asset:manager type=\"Promotions\" name=\"m\"/>");
		// getPotentialPromotions for relationship rel is expected to return promo as its first
		// result.
		IList l = ((PromotionManager) p.ics.GetObj("m")).getPotentialPromotions(p.var("rel")).getResults();
		l.moveTo(1);
		assertEquals(p.var("promo"), l.getValue("assetid"));
	}

	@Test
	public void copyRemapsTheRecommendation() throws Exception
	{
		Pages p = promotion();
		p.run("<asset:load type=\"Promotions\" id=\"$(promo)\" name=\"q\"/>", "<asset:create type=\"Promotions\" name=\"c\"/>");
		PromotionInstance c = (PromotionInstance) p.ics.GetObj("c");
		// getNewAssetId puts 9 before the numeric argument, so a relationship id of 5 would become
		// 95 in the copied override.
		c.copyFixAssetData(p.ics, (PromotionInstance) p.ics.GetObj("q"), new IReplicate()
		{
			public String getNewPubId() { return "2"; }
			public String getNewAssetNameForNewAssetType(String name, String assetType) { return name; }
			public void checkNewAssetNameInSharedAsset(ICS ics, String name, String assetType) {}
			// the id on the target site: 9 before the (numeric) id, whichever argument holds it
			public String getNewAssetId(String a, Object b) { return "9" + (a.matches("[0-9]+") ? a : b); }
		});
		// The copy's first override relationship must carry the remapped relationship id.
		IList l = c.getAllOverrideRelationships(null);
		l.moveTo(1);
		assertEquals("9" + p.var("rel"), l.getValue("relationshipid"));
	}
}
