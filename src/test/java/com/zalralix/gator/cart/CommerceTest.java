/*
 * Covers the saved-cart set, commerce users and their payment accounts, the payment account
 * object, and the commerce engine tags. Each test runs on a fresh Pages context and checks lists
 * through CartTest.rows. Values pass between the lines of one run through page variables, lists
 * and named objects.
 */
package com.zalralix.gator.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalralix.gator.Pages;

import org.junit.Test;

/** Saved carts, commerce users, payment accounts and the commerce engine tags. */
public class CommerceTest
{
	@Test
	public void savedCarts() throws Exception
	{
		Pages p = new Pages();
		// Cart c is saved twice under different ids, so both wish and later exist until they are
		// deleted.
		p.run("<cartset:install acl=\"Browser\"/>",
			"<cart:create name=\"c\"/>",
			"<cart:additem name=\"c\" id=\"1\" storeid=\"s1\" quantity=\"2\" price=\"3\"/>",
			"<cartset:getset name=\"set\" userid=\"u1\"/>",
			"<cartset:addcart name=\"set\" cartid=\"wish\" cart=\"c\"/>",
			"<cartset:addcart name=\"set\" cartid=\"later\" cart=\"c\"/>",
			"<cartset:cartids name=\"set\" listvarname=\"ids\"/>",
			"<cartset:getcart name=\"set\" cartid=\"wish\" cart=\"w\"/>",
			"<cart:getitemtotal name=\"w\" varname=\"total\"/>",
			"<cartset:deletecart name=\"set\" cartid=\"wish\"/>",
			"<cartset:cartids name=\"set\" listvarname=\"left\"/>",
			"<cartset:deleteall name=\"set\"/>",
			"<cartset:cartids name=\"set\" listvarname=\"none\"/>");
		// cartids lists later before wish, the reverse of the order they were added in.
		assertEquals("later|wish", CartTest.rows(p, "ids", "cartid"));
		// The cart read back from wish keeps its item total of 2 x 3.
		assertEquals("6", p.var("total"));
		assertEquals("later", CartTest.rows(p, "left", "cartid"));
		assertEquals("", CartTest.rows(p, "none", "cartid"));
		// After deinstall, listing the set fails with errno -100.
		assertTrue(p.run("<cartset:deinstall/>", "<cartset:cartids name=\"set\" listvarname=\"x\"/>").contains("errno -100"));
	}

	@Test
	public void commerceUserRegistersLogsInAndKeepsPaymentAccounts() throws Exception
	{
		Pages p = new Pages();
		// User u registers with the profile. A second object a with the same profile
		// authenticates, then fails once its password is changed to no.
		p.run("<host:setlist name=\"profile\" columns=\"name,value\" rows=\"username,ann|password,pw\"/>",
			"<commerceuser:create name=\"u\"/>",
			"<commerceuser:setparameters name=\"u\" list=\"profile\"/>",
			"<commerceuser:register name=\"u\" varname=\"registered\"/>",
			"<commerceuser:create name=\"a\"/>",
			"<commerceuser:setparameters name=\"a\" list=\"profile\"/>",
			"<commerceuser:authenticate name=\"a\" varname=\"right\"/>",
			"<commerceuser:setparameter name=\"a\" field=\"password\" value=\"no\"/>",
			"<commerceuser:authenticate name=\"a\" varname=\"wrong\"/>",
			"<host:setlist name=\"card\" columns=\"name,value\" rows=\"accountID,v|brandID,VISA\"/>",
			"<commerceuser:createpmtacct name=\"u\" list=\"card\" varname=\"created\"/>",
			"<host:setlist name=\"mc\" columns=\"name,value\" rows=\"accountID,v|brandID,MC\"/>",
			"<commerceuser:modifypmtacct name=\"u\" list=\"mc\" varname=\"modified\"/>",
			"<commerceuser:getallpmtaccts name=\"u\" listvarname=\"accounts\"/>",
			"<commerceuser:deletepmtacct name=\"u\" id=\"v\" varname=\"deleted\"/>",
			"<commerceuser:getallpmtaccts name=\"u\" listvarname=\"after\"/>");
		assertEquals("true", p.var("registered"));
		assertEquals("true", p.var("right"));
		assertEquals("false", p.var("wrong"));
		assertEquals("true", p.var("modified"));
		// modifypmtacct finds the account by accountID v and changes its brand from VISA to MC.
		assertEquals("v,MC", CartTest.rows(p, "accounts", "accountID", "brandID"));
		// Deleting v leaves no accounts.
		assertEquals("", CartTest.rows(p, "after", "accountID"));
	}

	@Test
	public void paymentAccountObject() throws Exception
	{
		Pages p = new Pages();
		// DINERS is stored even though it is not among the legal brands, so the check fails and
		// lists brandID as the error; the string form still carries DINERS over into q.
		p.run("<paymentaccount:create name=\"p\"/>",
			"<paymentaccount:setuserid name=\"p\" userid=\"u1\"/>",
			"<paymentaccount:setparameter name=\"p\" parameter=\"brandID\" value=\"DINERS\"/>",
			"<paymentaccount:getlegalparametervalues name=\"p\" parameter=\"brandID\" listvarname=\"brands\"/>",
			"<commerceengine:checkpaymentaccount object=\"p\" varname=\"ok\"/>",
			"<paymentaccount:geterrors name=\"p\" listvarname=\"errors\"/>",
			"<paymentaccount:tostring name=\"p\" varname=\"s\"/>",
			"<paymentaccount:create name=\"q\"/>",
			"<paymentaccount:fromstring name=\"q\" value=\"$(s)\"/>",
			"<paymentaccount:getparameter name=\"q\" parameter=\"brandID\" varname=\"brand\"/>");
		assertEquals("VISA|MC|AMEX", CartTest.rows(p, "brands", "value"));
		assertEquals("false", p.var("ok"));
		assertEquals("brandID", CartTest.rows(p, "errors", "name"));
		assertEquals("DINERS", p.var("brand"));
	}

	@Test
	public void commerceEngineTags() throws Exception
	{
		Pages p = new Pages();
		// A cart committed by user u gives an order that shows up in the summary and can be
		// reloaded by its transaction id.
		p.run("<commerceengine:checkconnection varname=\"up\"/>",
			"<commerceengine:getlocale varname=\"loc\"/>",
			"<commerceengine:setlocale locale=\"loc\"/>",
			"<commerceengine:roundforcurrency storeid=\"s1\" value=\"1.005\" varname=\"r\"/>",
			"<cart:create name=\"c\"/>",
			"<cart:setuserid name=\"c\" userid=\"u\"/>",
			"<cart:additem name=\"c\" id=\"1\" storeid=\"s2\" quantity=\"1\" price=\"10\"/>",
			"<commerceengine:commitcart object=\"c\" varname=\"committed\"/>",
			"<commerceengine:getordersummary userid=\"u\" listvarname=\"orders\"/>",
			"<cart:gettransactionid name=\"c\" storeid=\"s2\" varname=\"order\"/>",
			"<host:setlist name=\"ids\" columns=\"value\" rows=\"$(order)\"/>",
			"<commerceengine:getorders list=\"ids\" prefix=\"o\"/>",
			"<cart:getfinaltotal name=\"o0\" varname=\"total\"/>");
		assertEquals("true", p.var("up"));
		// getlocale stores the locale as an object named loc, here Locale.US.
		assertEquals(java.util.Locale.US, p.ics.GetObj("loc"));
		// 1.005 rounds up to 1.01 for store s1's currency.
		assertEquals("1.01", p.var("r"));
		assertEquals("true", p.var("committed"));
		// The order for 10 in s2 totals 12, i.e. 10 plus the 20% tax given in CartTest. The
		// summary shows three decimals, and the reloaded cart shows two.
		assertEquals("s2,12.000", CartTest.rows(p, "orders", "storeid", "total"));
		// getorders names each loaded order by the prefix plus its index, so the only order is o0.
		assertEquals("12.00", p.var("total"));
	}
}
