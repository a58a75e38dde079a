/*
 * Tests flex definitions and parent definitions. family() installs the template, group template
 * and filter type managers, links PDefinition, PGroupDef, PAttributes and PFilter together, and
 * registers each type with its manager class. It then saves the attributes color (string) and size
 * (int), parent definitions Category (requiring color, style treepick) and Brand, and definition
 * Shirt. Shirt has size required at ordinal 2, Category as a required parent and Brand as a
 * multiple parent. It ends with Shirt reloaded as s and the PDefinition manager held as defs,
 * which each test then queries or changes.
 */
package com.zalralix.gator.flextemplates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalralix.gator.Pages;

import org.junit.Test;

/** A parent definition and a definition with attributes, parents and a filter (seeds TemplateAssetInstance, TemplateAssetManager). */
public class FlexDefinitionsTest
{
	private static Pages family() throws Exception
	{
		Pages p = new Pages();
		// Saved ids go into the variables color, size, category, brand and shirt, and later tags
		// read them through $(...). The object names a, g and d are reused, and each create is
		// followed by its own save before the next create under that name.
		p.run("<seed:FlexTemplateTypeManager method=\"install\" acl=\"Browser\"/>",
			"<seed:FlexGroupTemplateTypeManager method=\"install\" acl=\"Browser\"/>",
			"<seed:FlexFilterTypeManager method=\"install\" acl=\"Browser\"/>",
			"<seed:FlexTemplateTypeManager method=\"add\" assettype=\"PDefinition\" templatetype=\"PGroupDef\" attributetype=\"PAttributes\" filtertype=\"PFilter\"/>",
			"<seed:FlexGroupTemplateTypeManager method=\"add\" assettype=\"PGroupDef\" attributetype=\"PAttributes\" filtertype=\"PFilter\"/>",
			"<seed:FlexFilterTypeManager method=\"add\" filtertype=\"PFilter\" attributetype=\"PAttributes\"/>",
			"<asset:register type=\"PAttributes\" class=\"com.zalralix.gator.attributes.AttributeManager\"/>",
			"<asset:register type=\"PFilter\" class=\"com.zalralix.gator.flexfilters.FlexFilterManager\"/>",
			"<asset:register type=\"PGroupDef\" class=\"com.zalralix.gator.flexgrouptemplates.FlexGroupTemplateManager\"/>",
			"<asset:register type=\"PDefinition\" class=\"com.zalralix.gator.flextemplates.FlexTemplateManager\"/>",
			"<asset:create type=\"PAttributes\" name=\"a\"/>",
			"<asset:set name=\"a\" field=\"name\" value=\"color\"/>",
			"<seed:AttributeInstance method=\"settype\" name=\"a\" type=\"string\"/>",
			"<asset:save type=\"PAttributes\" name=\"a\" varname=\"color\"/>",
			"<asset:create type=\"PAttributes\" name=\"a\"/>",
			"<asset:set name=\"a\" field=\"name\" value=\"size\"/>",
			"<seed:AttributeInstance method=\"settype\" name=\"a\" type=\"int\"/>",
			"<asset:save type=\"PAttributes\" name=\"a\" varname=\"size\"/>",
			"<asset:create type=\"PGroupDef\" name=\"g\"/>",
			"<asset:set name=\"g\" field=\"name\" value=\"Category\"/>",
			"<seed:TemplateAssetInstance method=\"addattribute\" name=\"g\" id=\"$(color)\" required=\"true\"/>",
			"<seed:FlexGroupTemplateInstance method=\"setstyle\" name=\"g\" value=\"treepick\"/>",
			"<asset:save type=\"PGroupDef\" name=\"g\" varname=\"category\"/>",
			"<asset:create type=\"PGroupDef\" name=\"g\"/>",
			"<asset:set name=\"g\" field=\"name\" value=\"Brand\"/>",
			"<asset:save type=\"PGroupDef\" name=\"g\" varname=\"brand\"/>",
			"<asset:create type=\"PDefinition\" name=\"d\"/>",
			"<asset:set name=\"d\" field=\"name\" value=\"Shirt\"/>",
			"<seed:TemplateAssetInstance method=\"addattribute\" name=\"d\" id=\"$(size)\" required=\"true\" ordinal=\"2\"/>",
			"<seed:TemplateAssetInstance method=\"addparenttemplate\" name=\"d\" id=\"$(category)\" required=\"true\"/>",
			"<seed:TemplateAssetInstance method=\"addparenttemplate\" name=\"d\" id=\"$(brand)\" multiple=\"true\"/>",
			"<asset:save type=\"PDefinition\" name=\"d\" varname=\"shirt\"/>",
			"<asset:load type=\"PDefinition\" id=\"$(shirt)\" name=\"s\"/>",
			"<asset:manager type=\"PDefinition\" name=\"defs\"/>");
		return p;
	}

	@Test
	public void keepsAttributesParentsAndOrdinals() throws Exception
	{
		Pages p = family();
		// getlegalchildren asks the manager which definitions may sit under Category. Shirt is
		// expected because it lists Category as a parent.
		p.run("<seed:TemplateAssetInstance method=\"getordinal\" name=\"s\" id=\"$(size)\" varname=\"ordinal\"/>",
			"<seed:TemplateAssetManager method=\"getlegalchildren\" name=\"defs\" id=\"$(category)\" listvarname=\"children\"/>",
			"<asset:load type=\"PGroupDef\" id=\"$(category)\" name=\"c\"/>",
			"<seed:FlexGroupTemplateInstance method=\"getstyle\" name=\"c\" varname=\"style\"/>");
		// The ordinal 2 given in addattribute comes back as the string "2".
		assertEquals("2", p.var("ordinal"));
		assertEquals(p.var("shirt"), p.ics.GetList("children").getValue("assetid"));
		assertEquals("treepick", p.var("style"));
	}

	@Test
	public void checksRequiredAndMultipleParents() throws Exception
	{
		Pages p = family();
		// Each check writes "true" or "false" into its variable. color is required only on
		// Category and not on Shirt, so colorreq is false. Category was added as required and
		// single, and Brand as multiple and not required.
		p.run("<seed:TemplateAssetInstance method=\"checkrequiredattribute\" name=\"s\" id=\"$(size)\" varname=\"sizereq\"/>",
			"<seed:TemplateAssetInstance method=\"checkrequiredattribute\" name=\"s\" id=\"$(color)\" varname=\"colorreq\"/>",
			"<seed:TemplateAssetInstance method=\"checkrequiredparent\" name=\"s\" id=\"$(category)\" varname=\"catreq\"/>",
			"<seed:TemplateAssetInstance method=\"checkrequiredparent\" name=\"s\" id=\"$(brand)\" varname=\"brandreq\"/>",
			"<seed:TemplateAssetInstance method=\"checkmultipleparent\" name=\"s\" id=\"$(category)\" varname=\"catmulti\"/>",
			"<seed:TemplateAssetInstance method=\"checkmultipleparent\" name=\"s\" id=\"$(brand)\" varname=\"brandmulti\"/>");
		assertEquals("true", p.var("sizereq"));
		assertEquals("false", p.var("colorreq"));
		assertEquals("true", p.var("catreq"));
		assertEquals("false", p.var("brandreq"));
		assertEquals("false", p.var("catmulti"));
		assertEquals("true", p.var("brandmulti"));
	}

	@Test
	public void removedParentAndAttributeAreGoneAfterSave() throws Exception
	{
		Pages p = family();
		// removeparent and removeattribute change only the loaded s. The save writes those
		// changes, and a fresh load as s2 shows what was stored: Category as the single remaining
		// parent and no attributes, since size was Shirt's only one.
		p.run("<seed:TemplateAssetInstance method=\"removeparent\" name=\"s\" id=\"$(brand)\"/>",
			"<seed:TemplateAssetInstance method=\"removeattribute\" name=\"s\" id=\"$(size)\"/>",
			"<asset:save type=\"PDefinition\" name=\"s\"/>",
			"<asset:load type=\"PDefinition\" id=\"$(shirt)\" name=\"s2\"/>",
			"<seed:TemplateAssetInstance method=\"getallparents\" name=\"s2\" listvarname=\"parents\"/>",
			"<seed:TemplateAssetInstance method=\"getallattributes\" name=\"s2\" listvarname=\"attributes\"/>");
		assertEquals(1, p.ics.GetList("parents").numRows());
		assertEquals(p.var("category"), p.ics.GetList("parents").getValue("assetid"));
		assertTrue(!p.ics.GetList("attributes").hasData());
	}

	@Test
	public void definitionTypeOutsideAFamilyIsAnError() throws Exception
	{
		Pages p = family();
		// Registering a definition manager class for a type that no family names is expected to
		// print an error and set errno -13050.
		String printed = p.run("<asset:register type=\"Other\" class=\"com.zalralix.gator.flextemplates.FlexTemplateManager\"/>");
		assertTrue(printed, printed.contains("Flex template Other not found"));
		assertEquals(-13050, p.ics.GetErrno());
	}
}
