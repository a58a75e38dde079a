/*
 * Tests page assets built by pages/pageassets.page. The tests cover their attributes and
 * definition, their places in the site plan tree, which association actions the plan allows,
 * copying to another site, deinstalling the definition tables, and an ancestor search. site() runs
 * the script in a fresh session and fails if the output mentions errno. node() finds a page's
 * SitePlanTree row through the id held in a variable, so tests can compare node ids, parents and
 * codes.
 */
package com.zalralix.gator.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.Pages;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.site.SitePlanNode;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** Page assets with definitions and attributes, placed in the site plan, searched and deleted. */
public class PageAssetsTest
{
	/** Runs pages/pageassets.page: the family, a definition, Home with News and About under it. */
	private static Pages site() throws Exception
	{
		Pages p = new Pages();
		String printed = p.run(Files.readAllLines(Paths.get("pages/pageassets.page")).toArray(new String[0]));
		assertFalse(printed, printed.contains("errno"));
		return p;
	}

	private static SitePlanNode node(Pages p, String var) throws Exception
	{
		// Pages appear in SitePlanTree with otype Page and oid equal to their asset id. When no
		// row matches, node gives null, so a page missing from the plan shows up as a null node.
		IList l = p.ics.select("SELECT * FROM SitePlanTree WHERE otype='Page' AND oid=?", p.var(var));
		return l.hasData() ? new SitePlanNode(p.ics, l) : null;
	}

	@Test
	public void runsThePageFamily() throws Exception
	{
		Pages p = site();
		assertEquals("Latest news", p.ics.GetList("n.title").getValue("value"));
		assertEquals(2, p.ics.GetList("n.keywords").numRows());
		assertEquals(p.var("did"), p.var("n.template"));
		assertEquals(2, p.ics.GetList("homechildren").numRows());
		assertEquals("about", p.ics.GetList("homechildren").getValue("ncode"));
		assertEquals(p.var("aboutid"), p.ics.GetList("newschildren").getValue("oid"));
		assertEquals(p.var("newsid"), p.ics.GetList("found").getValue("assetid"));
		assertEquals(1, p.ics.GetList("found").numRows());
		// After the script runs, GetObj for gone and GetList for newschildren2 are both expected
		// to return null.
		assertNull(p.ics.GetObj("gone"));
		assertNull(p.ics.GetList("newschildren2"));
	}

	@Test
	public void placesPagesUnderThePublicationRootAndTheirParents() throws Exception
	{
		Pages p = site();
		// Home's node sits directly under the root of publication 1, and News sits under Home.
		// News's GetParent follows the same chain, and Home itself has no page parent.
		SitePlanNode root = SitePlanNode.GetPubRoot(p.ics, "1");
		assertEquals(root.GetNodeId().toString(), node(p, "homeid").Get("nparentid"));
		assertEquals(node(p, "homeid").GetNodeId().toString(), node(p, "newsid").Get("nparentid"));
		p.run("<asset:load type=\"Page\" id=\"$(newsid)\" name=\"n\"/>");
		Page news = (Page) p.ics.GetObj("n");
		assertEquals(p.var("homeid"), ((Page) news.GetParent(p.ics)).getAssetID());
		assertNull(((Page) news.GetParent(p.ics)).GetParent(p.ics));
		// About left News when it was deleted: under the root, coded Void
		assertEquals("Void", node(p, "aboutid").GetNodeCode());
		assertEquals(root.GetNodeId().toString(), node(p, "aboutid").Get("nparentid"));
	}

	@Test
	public void allowsRemovingAndMovingOnlyRankedChildren() throws Exception
	{
		Pages p = site();
		p.run("<asset:load type=\"Page\" id=\"$(homeid)\" name=\"h\"/>");
		Page home = (Page) p.ics.GetObj("h");
		// While children are placed under Home, remove is allowed and moveto is not. Once
		// UnplaceAllChildren empties its node, remove is no longer allowed but add still is.
		assertTrue(home.canTakeAction(p.ics, "remove", "Association-unnamed", null, null));
		assertFalse(home.canTakeAction(p.ics, "moveto", "Association-unnamed", null, null));
		SitePlanNode.Load(p.ics, Long.valueOf(home.GetSiteNodeId(p.ics))).UnplaceAllChildren(p.ics);
		assertFalse(home.canTakeAction(p.ics, "remove", "Association-unnamed", null, null));
		assertTrue(home.canTakeAction(p.ics, "add", "Association-unnamed", null, null));
	}

	@Test
	public void copiesTheNodeAndTheDefinitionToAnotherSite() throws Exception
	{
		Pages p = site();
		p.run("<asset:load type=\"Page\" id=\"$(newsid)\" name=\"n\"/>", "<asset:create type=\"Page\" name=\"c\"/>");
		Page copy = (Page) p.ics.GetObj("c");
		// The IReplicate stub targets publication 2 and keeps names and ids unchanged. The copy
		// should therefore keep the definition did and, once saved, take News's node code and sit
		// under Home's node.
		copy.copyFixAssetData(p.ics, (Page) p.ics.GetObj("n"), new IReplicate()
		{
			public String getNewPubId() { return "2"; }

			public String getNewAssetNameForNewAssetType(String name, String assetType) { return name; }

			public void checkNewAssetNameInSharedAsset(ICS ics, String name, String assetType) {}

			public String getNewAssetId(String id, Object assetType) { return id; }
		});
		p.run("<asset:save type=\"Page\" name=\"c\" varname=\"copyid\"/>");
		assertEquals(p.var("did"), copy.getTemplateAssetID());
		assertEquals("news", node(p, "copyid").GetNodeCode());
		assertEquals(node(p, "homeid").GetNodeId().toString(), node(p, "copyid").Get("nparentid"));
	}

	@Test
	public void deinstallsTheDefinitionTables() throws Exception
	{
		Pages p = site();
		// The definition tables are found by name prefix in INFORMATION_SCHEMA. More than one must
		// exist before deinstall, and none afterwards.
		assertTrue(p.ics.select("SELECT * FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'PAGEDEFINITION%'").numRows() > 1);
		p.run("<asset:manager type=\"PageDefinition\" name=\"m\"/>");
		((PageDefinitionManager) p.ics.GetObj("m")).deinstall();
		assertFalse(p.ics.select("SELECT * FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'PAGEDEFINITION%'").hasData());
	}

	@Test
	public void findsNoPageByAncestor() throws Exception
	{
		Pages p = site();
		// A has-ancestor constraint on Home is expected to run without errno yet count 0 pages.
		String printed = p.run("<searchstate:create name=\"anc\"/>",
			"<searchstate:addhasancestorconstraint name=\"anc\" bucket=\"b\" assettype=\"Page\" assetid=\"$(homeid)\"/>",
			"<assetset:setsearchedassets name=\"as2\" assettypes=\"Page\" constraint=\"anc\"/>",
			"<assetset:getassetcount name=\"as2\" varname=\"count\"/>");
		assertFalse(printed, printed.contains("errno"));
		assertEquals("0", p.var("count"));
	}
}
