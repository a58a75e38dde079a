/*
 * Exercises the flex family registries in one Pages session: it installs both registries, adds an
 * asset type and its group type, reads the links back into variables and lists, updates the asset
 * type and then removes it. Each step runs as a seed tag through Pages.run, so later tags and the
 * assertions read what earlier tags left in the shared ics.
 */
package com.zalralix.gator.fatypemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalralix.gator.Pages;

import COM.FutureTense.Interfaces.IList;

import org.junit.Test;

/** A flex family in the family registries, through the Flex*TypeManager seeds. */
public class FlexFamiliesTest
{
	@Test
	public void addsReadsUpdatesAndRemovesAFamily() throws Exception
	{
		Pages p = new Pages();
		// Both managers are installed before any add. Products names PGroup as its parent group
		// type before PGroup itself is added, and getlegalchildren on PGroup is expected to return
		// Products.
		p.run("<seed:FlexAssetTypeManager method=\"install\" acl=\"Browser\"/>",
			"<seed:FlexGroupTypeManager method=\"install\" acl=\"Browser\"/>",
			"<seed:FlexAssetTypeManager method=\"add\" assettype=\"Products\" parentgrouptype=\"PGroup\" templatetype=\"PDefinition\" attributetype=\"PAttributes\" filtertype=\"PFilter\"/>",
			"<seed:FlexGroupTypeManager method=\"add\" assettype=\"PGroup\" templatetype=\"PGroupDef\" attributetype=\"PAttributes\"/>",
			"<seed:FlexAssetTypeManager method=\"getgrouptype\" assettype=\"Products\" varname=\"group\"/>",
			"<seed:FlexGroupTypeManager method=\"gettemplatetype\" assettype=\"PGroup\" varname=\"groupdef\"/>",
			"<seed:FlexAssetTypeManager method=\"getlegalchildren\" parentgrouptype=\"PGroup\" listvarname=\"children\"/>",
			"<seed:FlexAssetTypeManager method=\"update\" assettype=\"Products\" parentgrouptype=\"PGroup2\" filtertype=\"\"/>",
			"<seed:FlexAssetTypeManager method=\"getall\" assettype=\"Products\" listvarname=\"family\"/>");
		assertEquals("PGroup", p.var("group"));
		assertEquals("PGroupDef", p.var("groupdef"));
		IList children = p.ics.GetList("children");
		// IList rows are 1-based, so moveTo(1) selects the first row before getValue reads it.
		children.moveTo(1);
		assertEquals("Products", children.getValue("assettype"));
		IList family = p.ics.GetList("family");
		family.moveTo(1);
		// The update passed parentgrouptype PGroup2 and an empty filtertype. The family row should
		// therefore show the new group type, the templatetype kept from add, and an empty string
		// rather than null for the filter.
		assertEquals("PGroup2", family.getValue("grouptype"));
		assertEquals("PDefinition", family.getValue("templatetype"));
		assertEquals("", family.getValue("filtertype"));
		p.run("<seed:FlexAssetTypeManager method=\"remove\" assettype=\"Products\"/>",
			"<seed:FlexAssetTypeManager method=\"getgrouptype\" assettype=\"Products\" varname=\"group\"/>");
		// After remove, the same getgrouptype lookup into the variable group is expected to leave
		// it unset, so var gives null instead of the earlier PGroup.
		assertNull(p.var("group"));
	}
}
