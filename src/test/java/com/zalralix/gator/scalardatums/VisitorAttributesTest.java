/*
 * Defines scalar, field and history datum assets through page lines run by Pages, saves them,
 * loads them back and checks what the getters and managers report. The scalar helper writes the
 * create, name, seed-call and save lines for one ScalarVals asset. That save stores the new id in
 * the variable <name>id, which later lines read as $(<name>id). Any ScalarVals line needs the type
 * registered first, which scalars() does. The last test skips the tag lines and drives the asset
 * manager and rule manager directly on the same request context.
 */
package com.zalralix.gator.scalardatums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.gator.Pages;
import com.zalralix.visitor.interfaces.RuleManagerFactory;

import org.junit.Test;

/** Scalar visitor attributes, history fields and history attributes defined through the datum seeds, read back after a load. */
public class VisitorAttributesTest
{
	/**
	 * Turns a name plus method/value pairs into page lines: create, set name, one
	 * DatumAssetInstance call per pair, then save. The array holds seeds.length/2 + 3 lines; for
	 * settype,int,setdefault,5 that is 2 + 3 = 5 lines, with the seed calls at indexes 2 and 3.
	 * Seeds must come in pairs, since an odd count makes seeds[i + 1] run past the end.
	 */
	private static String[] scalar(String name, String... seeds)
	{
		String[] lines = new String[seeds.length / 2 + 3];
		lines[0] = "<asset:create type=\"ScalarVals\" name=\"" + name + "\"/>";
		lines[1] = "<asset:set name=\"" + name + "\" field=\"name\" value=\"" + name + "\"/>";
		for (int i = 0; i < seeds.length; i += 2)
			lines[i / 2 + 2] = "<seed:DatumAssetInstance method=\"" + seeds[i] + "\" name=\"" + name + "\" value=\"" + seeds[i + 1] + "\"/>";
		// The save comes last, so every seed call has already been applied to the unsaved asset;
		// for name color the id lands in colorid.
		lines[seeds.length / 2 + 2] = "<asset:save type=\"ScalarVals\" name=\"" + name + "\" varname=\"" + name + "id\"/>";
		return lines;
	}

	/**
	 * Gives a fresh Pages with ScalarVals bound to ScalarDatumManager, which the create lines from
	 * scalar() need to find a manager.
	 */
	private static Pages scalars() throws Exception
	{
		Pages p = new Pages();
		p.run("<asset:register type=\"ScalarVals\" class=\"com.zalralix.gator.scalardatums.ScalarDatumManager\"/>");
		return p;
	}

	@Test
	public void definesScalarsAndFields() throws Exception
	{
		Pages p = scalars();
		// Three enum values are added and green is then deleted, leaving red and blue; the default
		// blue is one of the remaining values.
		p.run(scalar("color", "settype", "string", "setlength", "16", "setnullallowed", "false", "setconstrainttype", "enum",
			"addconstraintvalue", "red", "addconstraintvalue", "blue", "addconstraintvalue", "green", "deleteconstraintvalue", "green", "setdefault", "blue"));
		p.run(scalar("age", "settype", "int", "setconstrainttype", "range", "setlowerrangevalue", "18", "setupperrangevalue", "99"));
		// These loads reuse the colorid and ageid variables set by the two saves above. The field
		// datum f is saved, reloaded as g and named through its manager with the id "fld_" plus
		// f's id. The history datum h lists f's id as its field, so gettypesforattr on that id has
		// one user.
		p.run("<asset:load type=\"ScalarVals\" id=\"$(colorid)\" name=\"c\"/>",
			"<seed:DatumAssetInstance method=\"getnullallowed\" name=\"c\" varname=\"nullallowed\"/>",
			"<seed:DatumAssetInstance method=\"getdefault\" name=\"c\" varname=\"default\"/>",
			"<seed:DatumAssetInstance method=\"getconstraintvalues\" name=\"c\" listvarname=\"values\"/>",
			"<asset:load type=\"ScalarVals\" id=\"$(ageid)\" name=\"a\"/>",
			"<seed:DatumAssetInstance method=\"getupperrangevalue\" name=\"a\" varname=\"upper\"/>",
			"<asset:manager type=\"ScalarVals\" name=\"m\"/>",
			"<seed:ScalarDatumManager method=\"getall\" name=\"m\" listvarname=\"all\"/>",
			"<seed:ScalarDatumManager method=\"getname\" name=\"m\" id=\"$(ageid)\" varname=\"agename\"/>",
			"<asset:register type=\"HFields\" class=\"com.zalralix.gator.fielddatums.FieldDatumManager\"/>",
			"<asset:create type=\"HFields\" name=\"f\"/>",
			"<asset:set name=\"f\" field=\"name\" value=\"sku\"/>",
			"<seed:DatumAssetInstance method=\"settype\" name=\"f\" value=\"string\"/>",
			"<seed:FieldDatumInstance method=\"setmustconstrain\" name=\"f\" value=\"true\"/>",
			"<asset:save type=\"HFields\" name=\"f\" varname=\"fid\"/>",
			"<asset:load type=\"HFields\" id=\"$(fid)\" name=\"g\"/>",
			"<seed:FieldDatumInstance method=\"getmustconstrain\" name=\"g\" varname=\"mustconstrain\"/>",
			"<asset:manager type=\"HFields\" name=\"fm\"/>",
			"<seed:FieldDatumManager method=\"getname\" name=\"fm\" id=\"fld_$(fid)\" varname=\"fieldname\"/>",
			"<asset:register type=\"HistoryVals\" class=\"com.zalralix.gator.historydatums.HistoryDatumManager\"/>",
			"<asset:create type=\"HistoryVals\" name=\"h\"/>",
			"<asset:set name=\"h\" field=\"name\" value=\"purchases\"/>",
			"<seed:HistoryDatumInstance method=\"addfield\" name=\"h\" id=\"$(fid)\"/>",
			"<asset:save type=\"HistoryVals\" name=\"h\" varname=\"hid\"/>",
			"<asset:load type=\"HistoryVals\" id=\"$(hid)\" name=\"h2\"/>",
			"<seed:HistoryDatumInstance method=\"getfields\" name=\"h2\" listvarname=\"fields\"/>",
			"<asset:manager type=\"HistoryVals\" name=\"hm\"/>",
			"<seed:HistoryDatumManager method=\"gettypesforattr\" name=\"hm\" id=\"$(fid)\" listvarname=\"users\"/>");
		assertEquals("false", p.var("nullallowed"));
		assertEquals("blue", p.var("default"));
		// Three constraint values were added and one deleted, so two remain.
		assertEquals(2, p.ics.GetList("values").numRows());
		assertEquals("99", p.var("upper"));
		// getall sees both saved scalars, color and age.
		assertEquals(2, p.ics.GetList("all").numRows());
		assertEquals("age", p.var("agename"));
		assertEquals("true", p.var("mustconstrain"));
		assertEquals("sku", p.var("fieldname"));
		// h was given exactly one field, and f is used by exactly that one history type.
		assertEquals(1, p.ics.GetList("fields").numRows());
		assertEquals(1, p.ics.GetList("users").numRows());
	}

	@Test
	public void defaultOutsideTheConstraintIsRefused() throws Exception
	{
		Pages p = scalars();
		// A range of 1..10 with default 20 must be refused with errno -13050 and the "doesn't
		// jive" message in the printed output.
		String printed = p.run(scalar("bad", "settype", "int", "setconstrainttype", "range", "setlowerrangevalue", "1", "setupperrangevalue", "10", "setdefault", "20"));
		assertTrue(printed, printed.contains("errno -13050") && printed.contains("doesn't jive"));
		// An enum holding only red cannot take pink as its default.
		printed = p.run(scalar("shade", "settype", "string", "setconstrainttype", "enum", "addconstraintvalue", "red", "setdefault", "pink"));
		assertTrue(printed, printed.contains("doesn't jive"));
		// An int with no constraint still refuses a default that is not a number.
		printed = p.run(scalar("count", "settype", "int", "setdefault", "many"));
		assertTrue(printed, printed.contains("Illegal default value"));
		// The refused save of bad never got as far as setting its varname, so badid stays unset.
		assertEquals(null, p.var("badid"));
	}

	@Test
	public void aDefinitionWhoseTypeIsClearedLoadsAgain() throws Exception
	{
		Pages p = scalars();
		p.run(scalar("age", "settype", "int"));
		// The scalar and the field each get their type set to the empty string, are saved, and are
		// loaded again. A failed load prints a line starting with "!", so the check below also
		// confirms that each reload found its asset.
		String printed = p.run("<asset:load type=\"ScalarVals\" id=\"$(ageid)\" name=\"a\"/>",
			"<asset:set name=\"a\" field=\"type\" value=\"\"/>",
			"<asset:save type=\"ScalarVals\" name=\"a\"/>",
			"<asset:load type=\"ScalarVals\" id=\"$(ageid)\" name=\"b\"/>",
			"<asset:register type=\"HFields\" class=\"com.zalralix.gator.fielddatums.FieldDatumManager\"/>",
			"<asset:create type=\"HFields\" name=\"f\"/>",
			"<asset:set name=\"f\" field=\"name\" value=\"sku\"/>",
			"<seed:DatumAssetInstance method=\"settype\" name=\"f\" value=\"string\"/>",
			"<asset:save type=\"HFields\" name=\"f\" varname=\"fid\"/>",
			"<asset:load type=\"HFields\" id=\"$(fid)\" name=\"g\"/>",
			"<asset:set name=\"g\" field=\"type\" value=\"\"/>",
			"<asset:save type=\"HFields\" name=\"g\"/>",
			"<asset:load type=\"HFields\" id=\"$(fid)\" name=\"h\"/>");
		assertTrue(printed, !printed.contains("errno") && !printed.contains("!"));
	}

	@Test
	public void deletingAnAttributeLeavesRulesetsAlone() throws Exception
	{
		Pages p = new Pages();
		// Registers ScalarVals directly, saves an int attribute age, and attaches a ruleset to its
		// id before deleting it.
		IAssetManager am = AssetTypeManagerFactory.register(p.ics, "ScalarVals", ScalarDatumManager.class.getName(), "", "");
		ComplexAsset a = am.create(null);
		a.set("name", "age");
		a.set("type", "int");
		am.save(a, false);
		RuleManagerFactory.getRuleManager(p.ics).updateRuleset(a.getAssetID(), "<ruleset/>", null);
		am.delete(a.getAssetID());
		// One VMRulesets row remains after the delete, so deleting the datum leaves its ruleset in
		// place.
		assertEquals(1, p.ics.select("SELECT id FROM VMRulesets").numRows());
	}
}
