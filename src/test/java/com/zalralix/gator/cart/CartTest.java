/*
 * Builds a three-item cart through the cart tags, on a fresh context for each test. It checks item
 * ids, merging, discounts, totals, the string form and its parsing, and the error numbers for bad
 * input. The expected totals below can be traced from the items in CART. The rows helper is shared
 * with CommerceTest.
 */
package com.zalralix.gator.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalralix.gator.Pages;

import org.junit.Test;

/** The cart through its tags and seed, and the rules of its items, discounts, totals and string form. */
public class CartTest
{
	/**
	 * 1001 is 2 at 10.00 and 1002 is 1 at 4.50, both in s1; 2001 is 3 at 20 in s2. The item total
	 * starts at 20 + 4.50 + 60 = 84.50.
	 */
	private static final String[] CART = {
		"<cart:create name=\"c\"/>",
		"<cart:additem name=\"c\" id=\"1001\" storeid=\"s1\" quantity=\"2\" price=\"10.00\" varname=\"i1\"/>",
		"<cart:additem name=\"c\" id=\"1002\" storeid=\"s1\" quantity=\"1\" price=\"4.50\" varname=\"i2\"/>",
		"<cart:additem name=\"c\" id=\"2001\" storeid=\"s2\" quantity=\"3\" price=\"20\" varname=\"i3\"/>"};

	private static Pages cart() throws Exception
	{
		Pages p = new Pages();
		p.run(CART);
		return p;
	}

	@Test
	public void itemsTotalsStringFormAndCommit() throws Exception
	{
		Pages p = cart();
		// After 2001 is raised to 4 and 1002 is deleted, the items are 2 x 10.00 + 4 x 20 =
		// 100.00. c2 is rebuilt from the string form, so its parameter and totals show what the
		// string keeps.
		p.run("<cart:setitemquantity name=\"c\" id=\"$(i3)\" quantity=\"4\" price=\"20\"/>",
			"<cart:deleteitem name=\"c\" id=\"$(i2)\"/>",
			"<cart:setparameter name=\"c\" storeid=\"s1\" field=\"shipto\" value=\"home\"/>",
			"<cart:tostring name=\"c\" varname=\"s\"/>",
			"<cart:fromstring name=\"c2\" varname=\"$(s)\"/>",
			"<cart:getparameter name=\"c2\" storeid=\"s1\" field=\"shipto\" varname=\"shipto\"/>",
			"<cart:getitemtotal name=\"c2\" varname=\"items\"/>",
			"<cart:commit name=\"c2\" varname=\"committed\"/>",
			"<cart:getfinaltotal name=\"c2\" varname=\"final\"/>",
			"<cart:gettransactionids name=\"c2\" listvarname=\"orders\"/>");
		assertEquals("home", p.var("shipto"));
		assertEquals("100.00", p.var("items"));
		assertEquals("true", p.var("committed"));
		// s1: 20.00 + 8% tax + 5.00 shipping; s2: 80 + 20% tax
		assertEquals("122.60", p.var("final"));
		// The commit made one transaction per store, s1 and s2.
		assertEquals(2, p.ics.GetList("orders").numRows());
	}

	@Test
	public void likeItemsMergeUnlessToldNotTo() throws Exception
	{
		Pages p = cart();
		// The first add matches item i1 and merges into it, so it returns i1's id. With merge
		// false, the item becomes a new one with id 4, placed before i1.
		p.run("<cart:additem name=\"c\" id=\"1001\" storeid=\"s1\" quantity=\"1\" price=\"10.00\" varname=\"same\"/>",
			"<cart:additem name=\"c\" id=\"1001\" storeid=\"s1\" quantity=\"1\" price=\"10.00\" merge=\"false\" insertbefore=\"$(i1)\" varname=\"own\"/>",
			"<cart:create name=\"m\"/>",
			"<cart:additem name=\"m\" id=\"2001\" storeid=\"s2\" quantity=\"1\" price=\"20\"/>",
			"<cart:merge name=\"c\" cart=\"m\"/>",
			"<cart:getitems name=\"c\" listvarname=\"items\"/>");
		assertEquals(p.var("i1"), p.var("same"));
		assertEquals("4", p.var("own"));
		// Columns are id, asset, quantity. The new item 4 comes first. 1001 has 2 + 1 = 3 after
		// the merge. Merging cart m adds its one unit of 2001 to item 3, which gives 4.
		assertEquals("4,1001,1|1,1001,3|2,1002,1|3,2001,4", rows(p, "items", "id", "assetid", "quantity"));
		String printed = p.run("<cart:setuserid name=\"c\" userid=\"u1\"/>", "<cart:setuserid name=\"m\" userid=\"u2\"/>", "<cart:merge name=\"c\" cart=\"m\"/>");
		// Carts of different users are not merged, and the run prints errno -13107.
		assertTrue(printed, printed.contains("errno -13107"));
	}

	@Test
	public void discountsAreCappedAndCountedIntoTheTotals() throws Exception
	{
		Pages p = cart();
		p.run("<host:setlist name=\"a\" columns=\"assettype,assetid\" rows=\"Products,1002\"/>",
			"<seed:Cart method=\"additemdiscountfixed\" name=\"c\" assets=\"a\" description=\"off\" value=\"6\"/>",
			"<seed:Cart method=\"additemdiscountpercentage\" name=\"c\" bucket=\"b\" description=\"pct\" value=\"10\" maxcount=\"2\"/>",
			"<seed:Cart method=\"addcartdiscount\" name=\"c\" storeid=\"s2\" description=\"coupon\" value=\"5\"/>",
			"<cart:getitemdiscounttotal name=\"c\" varname=\"itemdiscounts\"/>",
			"<cart:getcartdiscounttotal name=\"c\" storeid=\"s1\" varname=\"s1cart\"/>",
			"<cart:getpreliminarytotal name=\"c\" varname=\"preliminary\"/>",
			"<cart:getpreliminarytotal name=\"c\" storeid=\"s2\" varname=\"s2\"/>");
		// 1002: 4.50 capped, then 10% (0.45); 1001: 2 x 1; 2001: 2 of 3 units x 2
		assertEquals("-10.95", p.var("itemdiscounts"));
		// The coupon went to s2, so s1's cart discount total is 0.
		assertEquals("0", p.var("s1cart"));
		// 84.50 less 10.95 of item discounts and 5 of cart discount gives 68.55; for s2 alone, 60
		// - 4 - 5 gives 51.
		assertEquals("68.55", p.var("preliminary"));
		assertEquals("51", p.var("s2"));
		// Clearing the discounts brings the total back to the plain item total of 84.50.
		p.run("<cart:cleardiscounts name=\"c\"/>", "<cart:getpreliminarytotal name=\"c\" varname=\"preliminary\"/>");
		assertEquals("84.50", p.var("preliminary"));
	}

	@Test
	public void errorNumbers() throws Exception
	{
		Pages p = cart();
		// A negative price is refused with -13109, and a zero quantity with -13112.
		assertTrue(p.run("<cart:additem name=\"c\" id=\"1\" storeid=\"s1\" quantity=\"1\" price=\"-1\"/>").contains("errno -13109"));
		assertTrue(p.run("<cart:setitemquantity name=\"c\" id=\"$(i1)\" quantity=\"0\" price=\"1\"/>").contains("errno -13112"));
		// Reading a cart id the set does not hold gives -13110.
		assertTrue(p.run("<cartset:install acl=\"Browser\"/>", "<cartset:getset name=\"set\" userid=\"u\"/>",
			"<cartset:getcart name=\"set\" cartid=\"x\" cart=\"x\"/>").contains("errno -13110"));
		p.run("<cartset:addcart name=\"set\" cartid=\"x\" cart=\"c\"/>");
		// Overwrites every saved cart string with T1:, so the next read fails with -13111.
		p.ics.SQL("CartSet", "UPDATE CartSet SET cart='T1:'", null, 0, false, null);
		assertTrue(p.run("<cartset:getcart name=\"set\" cartid=\"x\" cart=\"x\"/>").contains("errno -13111"));
	}

	@Test
	public void stringFormKeepsEverything() throws Exception
	{
		Pages p = cart();
		// The list holds a colon inside a name, the value T1: and an empty value, and the string
		// form has to carry each of these through.
		p.run("<host:setlist name=\"l\" columns=\"name,value\" rows=\"a:b,T1:|e,\"/>",
			"<cart:setitemparameters name=\"c\" id=\"$(i1)\" list=\"l\"/>",
			"<cart:setparameters name=\"c\" list=\"l\"/>",
			"<seed:Cart method=\"addcartdiscount\" name=\"c\" bucket=\"b\" storeid=\"s1\" description=\"d\" value=\"1.5\"/>",
			"<cart:check name=\"c\" varname=\"ok\"/>",
			"<cart:tostring name=\"c\" varname=\"s\"/>",
			"<cart:fromstring name=\"c2\" varname=\"$(s)\"/>",
			"<cart:tostring name=\"c2\" varname=\"s2\"/>",
			"<cart:getitemparameter name=\"c2\" id=\"$(i1)\" field=\"a:b\" varname=\"v\"/>");
		// Parsing the string and writing it out again gives the same string, and the value T1:
		// survives.
		assertEquals(p.var("s"), p.var("s2"));
		assertEquals("T1:", p.var("v"));
		// T1: on its own is not a whole cart, so fromstring reports a RepresentationException.
		assertTrue(p.run("<cart:fromstring name=\"c3\" varname=\"T1:\"/>").contains("RepresentationException"));
	}

	/**
	 * Joins the given columns of each row with commas and the rows with a bar, starting at row 1
	 * while moveToRow(3, r) succeeds; e.g. ids 1 and 2 give 1|2. An empty list gives an empty
	 * string.
	 */
	static String rows(Pages p, String list, String... columns) throws Exception
	{
		StringBuilder b = new StringBuilder();
		for (int r = 1; p.ics.GetList(list).moveToRow(3, r); r++)
			for (int c = 0; c < columns.length; c++)
				b.append(c > 0 ? "," : r > 1 ? "|" : "").append(p.ics.GetList(list).getValue(columns[c]));
		return b.toString();
	}
}
