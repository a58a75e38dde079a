/*
 * Drives the commerce context of a visitor session through its seed and tags. Each test uses a
 * context holding two saved segments, one promotion and a cart with two units of product 1001 at
 * 10.00. The tests cover the segment and promotion cutoffs, ratings per segment, and saving an
 * abandoned cart and getting it back after logout. They also cover pushing a rule's cart discount
 * into the current cart and a temporary cart, and the HTTP post that inform sends to a local
 * server.
 */
package com.zalralix.gator.commercecontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.FutureTense.Interfaces.IList;

import com.sun.net.httpserver.HttpServer;
import com.zalralix.gator.Pages;
import com.zalralix.gator.ruleobjects.CartDiscounts;
import com.zalralix.visitor.interfaces.VisitorObjectFactory;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The commerce context of one visitor session. */
public class CommerceContextTest
{
	/**
	 * The Segments and Promotions managers are registered before their assets are created; seg1
	 * and seg2 hold the saved segment ids.
	 */
	private static Pages session() throws Exception
	{
		Pages p = new Pages();
		p.run("<asset:register type=\"Segments\" class=\"com.zalralix.gator.segments.SegmentManager\"/>",
			"<asset:register type=\"Promotions\" class=\"com.zalralix.gator.promotions.PromotionManager\"/>",
			"<asset:create type=\"Segments\" name=\"s\"/>", "<asset:set name=\"s\" field=\"name\" value=\"shoppers\"/>",
			"<asset:save type=\"Segments\" name=\"s\" varname=\"seg1\"/>",
			"<asset:create type=\"Segments\" name=\"t\"/>", "<asset:set name=\"t\" field=\"name\" value=\"browsers\"/>",
			"<asset:save type=\"Segments\" name=\"t\" varname=\"seg2\"/>",
			"<asset:create type=\"Promotions\" name=\"p\"/>", "<asset:set name=\"p\" field=\"name\" value=\"summer\"/>",
			"<asset:save type=\"Promotions\" name=\"p\"/>",
			"<cart:create name=\"c\"/>",
			"<cart:additem name=\"c\" type=\"Products\" id=\"1001\" storeid=\"s1\" quantity=\"2\" price=\"10.00\"/>");
		return p;
	}

	@Test
	public void visitorSession() throws Exception
	{
		Pages p = session();
		// The names include an unknown one and a duplicate, yet getsegments returns two rows.
		String out = p.run("<seed:CommerceContext method=\"setsegments\" value=\"shoppers,nobody,browsers,shoppers\"/>",
			"<seed:CommerceContext method=\"getsegments\" listvarname=\"segs\"/>",
			"<seed:CommerceContext method=\"setsegmentcutoff\" value=\"0\"/>",
			"<seed:CommerceContext method=\"isuserinsegment\" segmentid=\"$(seg1)\" varname=\"in\"/>",
			"<seed:CommerceContext method=\"setpromotioncutoff\" value=\"0\"/>",
			"<seed:CommerceContext method=\"calculatepromotions\"/>",
			"<seed:CommerceContext method=\"getpromotions\" listvarname=\"promos\"/>",
			"<commercecontext:setcurrentcart cart=\"c\"/>",
			"<seed:CommerceContext method=\"saveall\"/>",
			"<seed:CommerceContext method=\"getabandonedcartsessions\" enddate=\"9999999999999\" listvarname=\"sessions\"/>",
			"<host:listget list=\"sessions\" column=\"sessionid\" varname=\"session\"/>",
			"<seed:CommerceContext method=\"logout\"/>",
			"<seed:CommerceContext method=\"getsessioncart\" session=\"$(session)\" varname=\"left\"/>",
			"<cart:getitemtotal name=\"left\" varname=\"total\"/>");
		// Any errno in the printed output would mean a step failed.
		assertTrue(out, !out.contains("errno"));
		assertEquals(2, p.ics.GetList("segs").numRows());
		assertEquals("true", p.var("in"));
		assertEquals(1, p.ics.GetList("promos").numRows());
		// enddate lies far ahead, so the session stored by saveall counts as abandoned. Its id is
		// read into session and used after logout to get the cart back, still at 2 x 10.00.
		assertEquals("20.00", p.var("total"));
	}

	@Test
	public void cutoffAndRatings() throws Exception
	{
		Pages p = session();
		// Stores a rating of 80 for segment shoppers and 10 under DEFAULTRATING, both for 1001;
		// 1002 has no rating.
		p.run("<asset:amcreate type=\"AssetRating\" varname=\"r\" assettype=\"Products\" assetid=\"1001\" segid=\"shoppers\" inrating=\"80\"/>",
			"<asset:amcreate type=\"AssetRating\" varname=\"r\" assettype=\"Products\" assetid=\"1001\" segid=\"DEFAULTRATING\" inrating=\"10\"/>",
			"<host:setlist name=\"a\" columns=\"assettype,assetid\" rows=\"Products,1001|Products,1002\"/>",
			"<seed:CommerceContext method=\"setsegmentcutoff\" value=\"1\"/>",
			"<seed:CommerceContext method=\"calculatesegments\"/>",
			"<seed:CommerceContext method=\"getsegments\" listvarname=\"above\"/>",
			"<seed:CommerceContext method=\"getratings\" assets=\"a\" defaultrating=\"42\" listvarname=\"none\"/>",
			"<seed:CommerceContext method=\"setsegmentcutoff\" value=\"0\"/>",
			"<seed:CommerceContext method=\"calculatesegments\"/>",
			"<seed:CommerceContext method=\"getsegments\" listvarname=\"all\"/>",
			"<seed:CommerceContext method=\"getratings\" assets=\"a\" defaultrating=\"42\" listvarname=\"both\"/>");
		// no rule rates a segment, so only a cutoff of 0 lets them in
		assertEquals(0, p.ics.GetList("above").numRows());
		assertEquals(2, p.ics.GetList("all").numRows());
		// With no segment above the cutoff, 1001 gets its DEFAULTRATING value of 10, and 1002 gets
		// the defaultrating argument of 42.
		assertEquals("10 42", ratings(p.ics.GetList("none")));
		// Once shoppers is admitted, 1001 takes that segment's 80.
		assertEquals("80 42", ratings(p.ics.GetList("both")));
	}

	/**
	 * Returns the rating of rows 1 and 2, joined by a space, e.g. 10 42.
	 */
	private static String ratings(IList l) throws Exception
	{
		l.moveTo(1);
		String r = l.getValue("rating");
		l.moveTo(2);
		return r + " " + l.getValue("rating");
	}

	@Test
	public void discountReachesTheCart() throws Exception
	{
		Pages p = session();
		// The current cart is set first so that discountcart has a cart to apply to.
		p.run("<commercecontext:setcurrentcart cart=\"c\"/>");
		// what a discount rule of a promotion does
		((CartDiscounts) VisitorObjectFactory.getVisitorObject(p.ics).find("CartDiscounts")).addCartDiscount("d1", "coupon", "s1", "5 off", 5);
		String out = p.run("<seed:CommerceContext method=\"discountcart\"/>",
			"<seed:CommerceContext method=\"getcurrentcart\" varname=\"now\"/>",
			"<cart:getcartdiscounttotal name=\"now\" varname=\"discount\"/>",
			"<cart:create name=\"temp\"/>",
			"<seed:CommerceContext method=\"discounttempcart\" cart=\"temp\"/>",
			"<cart:getcartdiscounttotal name=\"temp\" varname=\"tempdiscount\"/>");
		assertTrue(out, !out.contains("errno"));
		// The 5 off discount for store s1 shows as -5 on both the current cart and temp.
		assertEquals("-5", p.var("discount"));
		assertEquals("-5", p.var("tempdiscount"));
	}

	@Test
	public void informSendsVisitorAttributesAndChoices() throws Exception
	{
		StringBuilder got = new StringBuilder();
		// A local server on port 8089 decodes each request body as URL-encoded UTF-8, appends it
		// to got, and answers 200 with no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
		server.createContext("/", x -> {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			x.getRequestBody().transferTo(b);
			got.append(URLDecoder.decode(b.toString(), StandardCharsets.UTF_8));
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		server.start();
		try {
			Pages p = new Pages();
			// Sets up a scalar datum age of 42 and a product named shoe, then informs the rtd
			// engine that shoe was viewed and asks it to send age.
			String out = p.run("<asset:register type=\"ScalarVals\" class=\"com.zalralix.gator.scalardatums.ScalarDatumManager\"/>",
				"<asset:create type=\"ScalarVals\" name=\"age\"/>", "<asset:set name=\"age\" field=\"name\" value=\"age\"/>",
				"<seed:DatumAssetInstance method=\"settype\" name=\"age\" value=\"int\"/>",
				"<asset:save type=\"ScalarVals\" name=\"age\"/>",
				"<vdm:setscalar attribute=\"age\" value=\"42\"/>",
				"<asset:amcreate type=\"Products\" varname=\"p1\" name=\"shoe\" status=\"ED\"/>",
				"<host:setlist name=\"seen\" columns=\"assettype,assetid\" rows=\"Products,$(p1)\"/>",
				"<host:setlist name=\"params\" columns=\"sessionkey,informant,attributes\" rows=\"CurrentUser,Viewed,age\"/>",
				"<seed:CommerceContext method=\"inform\" list=\"seen\" engine=\"rtd\" engineparameters=\"params\"/>");
			assertTrue(out, !out.contains("errno"));
			// The body carries arg.age before the session's visit id, and ends with the choice
			// written as type:name (id).
			assertTrue(got.toString(), got.toString().contains("arg.age=42&session.visitId="));
			assertTrue(got.toString(), got.toString().endsWith("arg.choiceId=Products:shoe (" + p.var("p1") + ")"));
		} finally {
			// Stops with no delay so that the listener on port 8089 is closed even when an
			// assertion fails.
			server.stop(0);
		}
	}
}
