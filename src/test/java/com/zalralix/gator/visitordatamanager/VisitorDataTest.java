/*
 * Defines visitor attribute assets through page lines and then stores and reads the current
 * visitor's data with the vdm tags. withAge registers ScalarVals and saves an int attribute age
 * limited to 18..99. The tests either build on it or define a history attribute with one field.
 * The checks cover scalars, aliases, ids, a cart stored in a blob scalar, history counts and sums,
 * merging and flushing inactive data, and refusals for out-of-range and unknown attributes.
 */
package com.zalralix.gator.visitordatamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalralix.gator.Pages;

import org.junit.Test;

/** The current visitor's scalar values, history, aliases, ids and stored objects through the vdm tags. */
public class VisitorDataTest
{
	/**
	 * Returns a Pages holding the saved age attribute; its 18..99 range is what the refusal test
	 * pushes against.
	 */
	private static Pages withAge() throws Exception
	{
		Pages p = new Pages();
		p.run("<asset:register type=\"ScalarVals\" class=\"com.zalralix.gator.scalardatums.ScalarDatumManager\"/>",
			"<asset:create type=\"ScalarVals\" name=\"a\"/>",
			"<asset:set name=\"a\" field=\"name\" value=\"age\"/>",
			"<seed:DatumAssetInstance method=\"settype\" name=\"a\" value=\"int\"/>",
			"<seed:DatumAssetInstance method=\"setconstrainttype\" name=\"a\" value=\"range\"/>",
			"<seed:DatumAssetInstance method=\"setlowerrangevalue\" name=\"a\" value=\"18\"/>",
			"<seed:DatumAssetInstance method=\"setupperrangevalue\" name=\"a\" value=\"99\"/>",
			"<asset:save type=\"ScalarVals\" name=\"a\"/>");
		return p;
	}

	@Test
	public void keepsScalarsAliasesIdsAndObjects() throws Exception
	{
		Pages p = withAge();
		// basket is a blob scalar, so it can hold the cart object. The cart's single item has
		// quantity 2 at 10.00, so the reloaded cart2 totals 20.00.
		p.run("<asset:create type=\"ScalarVals\" name=\"b\"/>",
			"<asset:set name=\"b\" field=\"name\" value=\"basket\"/>",
			"<seed:DatumAssetInstance method=\"settype\" name=\"b\" value=\"blob\"/>",
			"<asset:save type=\"ScalarVals\" name=\"b\"/>",
			"<vdm:setscalar attribute=\"age\" value=\"42\"/>",
			"<seed:VisitorDataManager method=\"getscalar\" attribute=\"age\" varname=\"age\"/>",
			"<vdm:setalias key=\"email\" value=\"ann@example.com\"/>",
			"<vdm:getalias key=\"email\" varname=\"email\"/>",
			"<vdm:setaccessid key=\"login\" id=\"ann\"/>",
			"<vdm:getaccessid key=\"login\" varname=\"login\"/>",
			"<vdm:setcommerceid id=\"C-1\"/>",
			"<vdm:getcommerceid varname=\"commerceid\"/>",
			"<cart:create name=\"cart\"/>",
			"<cart:additem name=\"cart\" type=\"Products\" id=\"1001\" storeid=\"s1\" quantity=\"2\" price=\"10.00\"/>",
			"<vdm:savescalarobject attribute=\"basket\" object=\"cart\"/>",
			"<vdm:loadscalarobject attribute=\"basket\" varname=\"cart2\"/>",
			"<cart:getitemtotal name=\"cart2\" varname=\"total\"/>",
			"<vdm:mergeinactive startdate=\"0\"/>",
			"<vdm:flushinactive startdate=\"0\"/>",
			"<vdm:getscalar attribute=\"age\" varname=\"kept\"/>");
		assertEquals("42", p.var("age"));
		assertEquals("ann@example.com", p.var("email"));
		assertEquals("ann", p.var("login"));
		assertEquals("C-1", p.var("commerceid"));
		assertEquals("20.00", p.var("total"));
		// Merging and flushing with start date 0 leave age at 42.
		assertEquals("42", p.var("kept"));
		// Flushing with a very large start date removes age, so getscalar leaves flushed unset.
		p.run("<vdm:flushinactive startdate=\"99999999999999\"/>", "<vdm:getscalar attribute=\"age\" varname=\"flushed\"/>");
		assertNull(p.var("flushed"));
	}

	@Test
	public void recordsHistoryAndCountsSumsItsRecords() throws Exception
	{
		Pages p = new Pages();
		// purchases is a history attribute with one double field, amount. Each recordhistory adds
		// one record from a list of field,value rows.
		p.run("<asset:register type=\"HFields\" class=\"com.zalralix.gator.fielddatums.FieldDatumManager\"/>",
			"<asset:register type=\"HistoryVals\" class=\"com.zalralix.gator.historydatums.HistoryDatumManager\"/>",
			"<asset:create type=\"HFields\" name=\"f\"/>",
			"<asset:set name=\"f\" field=\"name\" value=\"amount\"/>",
			"<seed:DatumAssetInstance method=\"settype\" name=\"f\" value=\"double\"/>",
			"<asset:save type=\"HFields\" name=\"f\" varname=\"fid\"/>",
			"<asset:create type=\"HistoryVals\" name=\"h\"/>",
			"<asset:set name=\"h\" field=\"name\" value=\"purchases\"/>",
			"<seed:HistoryDatumInstance method=\"addfield\" name=\"h\" id=\"$(fid)\"/>",
			"<asset:save type=\"HistoryVals\" name=\"h\"/>",
			"<host:setlist name=\"b1\" columns=\"field,value\" rows=\"amount,10.5\"/>",
			"<host:setlist name=\"b2\" columns=\"field,value\" rows=\"amount,4.25\"/>",
			"<vdm:recordhistory attribute=\"purchases\" list=\"b1\"/>",
			"<vdm:recordhistory attribute=\"purchases\" list=\"b2\"/>",
			"<vdm:gethistorycount attribute=\"purchases\" varname=\"count\"/>",
			"<vdm:gethistorycount attribute=\"purchases\" list=\"b1\" varname=\"count1\"/>",
			"<vdm:gethistorysum attribute=\"purchases\" field=\"amount\" varname=\"sum\"/>",
			"<vdm:gethistoryearliest attribute=\"purchases\" varname=\"earliest\"/>",
			"<vdm:gethistorylatest attribute=\"purchases\" varname=\"latest\"/>");
		// There are two records in all, but only one when b1 is passed as a filter. The amounts
		// sum to 10.5 + 4.25 = 14.75.
		assertEquals("2", p.var("count"));
		assertEquals("1", p.var("count1"));
		assertEquals("14.75", p.var("sum"));
		// Both timestamps are positive, and the earliest is no later than the latest, since the
		// two records are written one after the other.
		assertTrue(Long.parseLong(p.var("earliest")) > 0 && Long.parseLong(p.var("earliest")) <= Long.parseLong(p.var("latest")));
	}

	@Test
	public void valueOutsideTheRangeAndUnknownAttributeAreRefused() throws Exception
	{
		Pages p = withAge();
		// 30 lies inside 18..99 and is stored. 120 is refused with "Value not allowed", so age
		// still reads 30.
		String printed = p.run("<vdm:setscalar attribute=\"age\" value=\"30\"/>", "<vdm:setscalar attribute=\"age\" value=\"120\"/>",
			"<vdm:getscalar attribute=\"age\" varname=\"age\"/>");
		assertTrue(printed, printed.contains("Value not allowed"));
		assertEquals("30", p.var("age"));
		// No scalar datum named height exists, so setscalar fails with errno -13050 and names the
		// missing attribute.
		printed = p.run("<vdm:setscalar attribute=\"height\" value=\"180\"/>");
		assertTrue(printed, printed.contains("errno -13050") && printed.contains("Can't find scalar datum: height"));
	}
}
