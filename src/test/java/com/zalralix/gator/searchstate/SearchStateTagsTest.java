/*
 * Runs searchstate tag lines on one Pages and checks the variables they set. One state with a
 * standard and a range constraint is queried by bucket and by attribute, then duplicated, and the
 * copy is changed. Another state gets contradictory limits and itself as a nested constraint, and
 * must print each tag's refusal.
 */
package com.zalralix.gator.searchstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalralix.gator.Pages;

import org.junit.Test;

/** Search states built, read, copied and changed through the searchstate tags. */
public class SearchStateTagsTest
{
	@Test
	public void buildsFindsDuplicatesAndDeletesConstraints() throws Exception
	{
		Pages p = new Pages();
		String printed = p.run("<host:setlist name=\"colors\" columns=\"value\" rows=\"red|green\"/>",
			"<searchstate:create name=\"ss\" op=\"or\"/>",
			"<searchstate:addstandardconstraint name=\"ss\" typename=\"PAttributes\" attribute=\"color\" list=\"colors\"/>",
			"<searchstate:addrangeconstraint name=\"ss\" typename=\"PAttributes\" attribute=\"price\" lowerequal=\"5\" upper=\"10\"/>",
			"<seed:SearchState method=\"getop\" name=\"ss\" varname=\"op\"/>",
			"<searchstate:findconstraint name=\"ss\" bucket=\"price\" varname=\"type\" lowerequalvarname=\"low\" uppervarname=\"high\"/>",
			"<searchstate:findconstraint name=\"ss\" attribute=\"color\" varname=\"ctype\" listvarname=\"cvalues\"/>",
			"<searchstate:duplicate name=\"ss\" varname=\"copy\"/>",
			"<searchstate:deleteconstraint name=\"copy\" bucket=\"price\"/>",
			"<searchstate:findconstraint name=\"copy\" bucket=\"price\" varname=\"gone\"/>",
			"<searchstate:findconstraint name=\"ss\" bucket=\"price\" varname=\"kept\"/>");
		// The whole block must end with errno 0, with the printed output as the failure message.
		assertEquals(printed, 0, p.ics.GetErrno());
		assertEquals("or", p.var("op"));
		assertEquals("range", p.var("type"));
		assertEquals("5", p.var("low"));
		assertEquals("10", p.var("high"));
		assertEquals("standard", p.var("ctype"));
		assertEquals(2, p.ics.GetList("cvalues").numRows());
		// Deleting price from copy leaves it in ss, so duplicate made a separate state rather than
		// a second name for the same one.
		assertEquals(null, p.var("gone"));
		assertEquals("range", p.var("kept"));
	}

	@Test
	public void rejectsContradictoryLimitsAndSelfNesting() throws Exception
	{
		Pages p = new Pages();
		// A range may carry lower or lowerequal, but not both.
		String printed = p.run("<searchstate:create name=\"ss\"/>",
			"<searchstate:addrangeconstraint name=\"ss\" attribute=\"size\" typename=\"T\" lower=\"1\" lowerequal=\"2\"/>");
		assertTrue(printed, printed.contains("Can't have both 'LOWER' and 'LOWEREQUAL' fields"));
		// Adding ss as a nested constraint of itself is refused.
		printed = p.run("<searchstate:addnestedconstraint name=\"ss\" bucket=\"b\" searchstate=\"ss\"/>");
		assertTrue(printed, printed.contains("cannot be recursively nested"));
	}
}
