/*
 * Checks the string form of search states. roundTrip builds ss from the given tag lines, writes it
 * with tostring, and reads and rewrites it twice. The tests then inspect s1 and query the
 * read-back copy ss2 with findconstraint. assertVars runs lines that must print nothing and
 * compares variables in name/value pairs. The remaining tests cover reading over a state that
 * already holds constraints, reserved characters in names, and the errors for malformed strings.
 */
package com.zalralix.gator.searchstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalralix.gator.Pages;

import org.junit.Test;

/** A search state's string form (tostring / fromstring) reads back to the same constraints. */
public class SearchStateStringTest
{
	/**
	 * A single-column list with two rows, red then green, used as the values of the standard and
	 * like constraints.
	 */
	private static final String COLORS = "<host:setlist name=\"colors\" columns=\"value\" rows=\"red|green\"/>";

	/**
	 * Builds "ss" (OR) with the lines, writes it to s1, reads s1 into ss2 and writes s2, reads s2
	 * into ss3 and writes s3. Reading reverses the order, so s3 must equal s1.
	 */
	private static Pages roundTrip(String... lines) throws Exception
	{
		Pages p = new Pages();
		// Each block must print nothing, so any log or error line fails with the printed text.
		assertEquals("", p.run("<searchstate:create name=\"ss\" op=\"or\"/>"));
		assertEquals("", p.run(lines));
		String printed = p.run("<searchstate:tostring name=\"ss\" varname=\"s1\"/>",
			"<searchstate:create name=\"ss2\"/>",
			"<searchstate:fromstring name=\"ss2\" value=\"$(s1)\"/>",
			"<searchstate:tostring name=\"ss2\" varname=\"s2\"/>",
			"<searchstate:create name=\"ss3\"/>",
			"<searchstate:fromstring name=\"ss3\" value=\"$(s2)\"/>",
			"<searchstate:tostring name=\"ss3\" varname=\"s3\"/>");
		assertEquals(printed, "", printed);
		assertEquals(p.var("s1"), p.var("s3"));
		return p;
	}

	/** Runs the lines, then checks name/value pairs of variables. */
	private static void assertVars(Pages p, String[] lines, String... namesAndValues) throws Exception
	{
		String printed = p.run(lines);
		assertEquals(printed, "", printed);
		// Pairs are read two at a time: the name doubles as the assertion message, and a null
		// expected value asserts the variable is unset.
		for (int i = 0; i < namesAndValues.length; i += 2)
			assertEquals(namesAndValues[i], namesAndValues[i + 1], p.var(namesAndValues[i]));
	}

	@Test
	public void emptyStateRoundTrips() throws Exception
	{
		Pages p = roundTrip();
		// An empty OR state writes only its op letter o and the closing ;.
		assertEquals("o;", p.var("s1"));
		assertVars(p, new String[] {"<seed:SearchState method=\"getop\" name=\"ss2\" varname=\"op\"/>"}, "op", "or");
	}

	@Test
	public void everyKindKeepsTheConstraintsWrittenAfterIt() throws Exception
	{
		// Seven constraints of six kinds, added as standard, range, rich text, has-ancestor,
		// has-descendant, a standard with no list, and like.
		Pages p = roundTrip(COLORS,
			"<searchstate:addstandardconstraint name=\"ss\" typename=\"T\" attribute=\"color\" list=\"colors\"/>",
			"<searchstate:addrangeconstraint name=\"ss\" typename=\"T\" attribute=\"price\" lowerequal=\"5\" upper=\"10\"/>",
			"<searchstate:addrichtextconstraint name=\"ss\" typename=\"T\" attribute=\"desc\" value=\"red shoes\" parser=\"p\" confidence=\"0.5\" maxcount=\"7\"/>",
			"<searchstate:addhasancestorconstraint name=\"ss\" bucket=\"up\" assettype=\"Cat\" assetid=\"12\"/>",
			"<searchstate:addhasdescendantconstraint name=\"ss\" bucket=\"down\" assettype=\"Item\" assetid=\"34\" immediateonly=\"false\"/>",
			"<searchstate:addstandardconstraint name=\"ss\" typename=\"T\" attribute=\"size\"/>",
			"<searchstate:addlikeconstraint name=\"ss\" typename=\"T\" attribute=\"title\" list=\"colors\" caseinsensitive=\"true\"/>");
		// The format is unchanged: the newest constraint first, each after ",bucket,type,".
		assertEquals("o,title,4,T,title,FT2,red,green,,size,0,T,size,FF-,,down,6,Item,34,F,up,5,Cat,12,T,"
			+ "desc,1,T,desc,red shoes,p,0.5,7,,price,2,T,price,FF5,10,TF,color,0,T,color,FF2,red,green,;", p.var("s1"));
		// Constraints with values write FF and a count followed by the values (FF2,red,green). The
		// list-less size constraint writes FF- instead, and it survives into s2.
		assertTrue(p.var("s2"), p.var("s2").contains(",size,0,T,size,FF-,"));
		// In s1 the kind numbers line up as 0 standard, 1 richtext, 2 range, 4 like, 5 hasancestor
		// and 6 hasdescendant. Each findconstraint below reports the kind under varname and copies
		// the constraint's parts into the other named variables.
		assertVars(p, new String[] {
			"<searchstate:findconstraint name=\"ss2\" bucket=\"color\" varname=\"color\" listvarname=\"colorlist\"/>",
			"<searchstate:findconstraint name=\"ss2\" bucket=\"price\" varname=\"price\" lowerequalvarname=\"low\" uppervarname=\"high\"/>",
			"<searchstate:findconstraint name=\"ss2\" bucket=\"desc\" varname=\"desc\" expressionvarname=\"expr\" parservarname=\"parser\" confidencevarname=\"conf\" maxcountvarname=\"max\"/>",
			"<searchstate:findconstraint name=\"ss2\" bucket=\"up\" varname=\"up\" assettypevarname=\"uptype\" assetidvarname=\"upid\" immediateonlyvarname=\"upimm\"/>",
			"<searchstate:findconstraint name=\"ss2\" bucket=\"down\" varname=\"down\" assetidvarname=\"downid\" immediateonlyvarname=\"downimm\"/>",
			"<searchstate:findconstraint name=\"ss2\" bucket=\"size\" varname=\"size\"/>",
			"<searchstate:findconstraint name=\"ss2\" bucket=\"title\" varname=\"title\" listvarname=\"titlelist\"/>"},
			"color", "standard", "price", "range", "low", "5", "high", "10",
			"desc", "richtext", "expr", "red shoes", "parser", "p", "conf", "0.5", "max", "7",
			"up", "hasancestor", "uptype", "Cat", "upid", "12", "upimm", "true",
			"down", "hasdescendant", "downid", "34", "downimm", "false", "size", "standard", "title", "like");
		// Both list-backed constraints still hold the two rows of colors after two round trips.
		assertEquals(2, p.ics.GetList("colorlist").numRows());
		assertEquals(2, p.ics.GetList("titlelist").numRows());
	}

	@Test
	public void nestedStatesKeepTheOuterConstraintsAfterThem() throws Exception
	{
		// empty has no constraints; inner is an OR state with one constraint. ss gets a before the
		// two nested states and b after, so s1 starts with b and ends with a.
		Pages p = roundTrip("<searchstate:create name=\"empty\"/>",
			"<searchstate:create name=\"inner\" op=\"or\"/>",
			"<searchstate:addsimplestandardconstraint name=\"inner\" typename=\"T\" attribute=\"color\" value=\"red\"/>",
			"<searchstate:addsimplestandardconstraint name=\"ss\" typename=\"T\" attribute=\"a\" value=\"x\"/>",
			"<searchstate:addnestedconstraint name=\"ss\" bucket=\"e\" searchstate=\"empty\"/>",
			"<searchstate:addnestedconstraint name=\"ss\" bucket=\"n\" searchstate=\"inner\"/>",
			"<searchstate:addsimplestandardconstraint name=\"ss\" typename=\"T\" attribute=\"b\" value=\"y\"/>");
		// Nested states are written inline under kind 3, each with its own op letter, constraints
		// and closing ;. inner shows as o,...; while empty, having no constraints, shows as a;.
		assertEquals("o,b,0,T,b,FF1,y,,n,3,o,color,0,T,color,FF1,red,;,e,3,a;,a,0,T,a,FF1,x,;", p.var("s1"));
		// objvarname hands the nested state back as object inner2. innera is null because a
		// belongs to the outer state, not to inner.
		assertVars(p, new String[] {
			"<searchstate:findconstraint name=\"ss2\" bucket=\"a\" varname=\"a\"/>",
			"<searchstate:findconstraint name=\"ss2\" bucket=\"e\" varname=\"e\"/>",
			"<searchstate:findconstraint name=\"ss2\" bucket=\"n\" varname=\"n\" objvarname=\"inner2\"/>",
			"<seed:SearchState method=\"getop\" name=\"inner2\" varname=\"innerop\"/>",
			"<searchstate:findconstraint name=\"inner2\" bucket=\"color\" varname=\"innercolor\"/>",
			"<searchstate:findconstraint name=\"inner2\" bucket=\"a\" varname=\"innera\"/>"},
			"a", "standard", "e", "nested", "n", "nested", "innerop", "or", "innercolor", "standard", "innera", null);
	}

	@Test
	public void readingOverAStateForgetsItsConstraintTypes() throws Exception
	{
		Pages p = new Pages();
		// ss first holds a has-ancestor constraint (kind 5); fromstring then reads in a single
		// standard constraint (kind 0).
		p.run("<searchstate:create name=\"ss\"/>",
			"<searchstate:addhasancestorconstraint name=\"ss\" bucket=\"up\" assettype=\"Cat\" assetid=\"12\"/>",
			"<searchstate:fromstring name=\"ss\" value=\"a,b,0,T,b,FF1,y,;\"/>");
		SearchState ss = (SearchState) p.ics.GetObj("ss");
		// Only kind 0 matches afterwards, so the old has-ancestor kind is gone.
		assertTrue(ss.hasMatchingConstraintTypes(new int[] { 0 }));
		assertTrue(!ss.hasMatchingConstraintTypes(new int[] { 5 }));
	}

	@Test
	public void namesWithReservedCharactersRoundTrip() throws Exception
	{
		// Names and values contain , and ; (the separators of the string form) plus % and :, and
		// must come back unchanged after both round trips.
		Pages p = roundTrip(
			"<searchstate:addsimplestandardconstraint name=\"ss\" bucket=\";b,1\" typename=\"T,%\" attribute=\"a:b;c\" value=\"v,%;:\"/>",
			"<searchstate:addhasancestorconstraint name=\"ss\" bucket=\"%up\" assettype=\"A;%\" assetid=\"1,2:\"/>",
			"<searchstate:addrangeconstraint name=\"ss\" typename=\"R%\" attribute=\"p,q\" lower=\"1\"/>");
		// The range constraint was added without a bucket and is found under its attribute name
		// p,q.
		assertVars(p, new String[] {
			"<searchstate:findconstraint name=\"ss2\" bucket=\";b,1\" varname=\"s\" attrtypevarname=\"stype\" attrvarname=\"sattr\" listvarname=\"svalues\"/>",
			"<searchstate:findconstraint name=\"ss2\" bucket=\"%up\" varname=\"u\" assettypevarname=\"utype\" assetidvarname=\"uid\"/>",
			"<searchstate:findconstraint name=\"ss2\" bucket=\"p,q\" varname=\"r\" attrtypevarname=\"rtype\" attrvarname=\"rattr\"/>"},
			"s", "standard", "stype", "T,%", "sattr", "a:b;c", "u", "hasancestor", "utype", "A;%", "uid", "1,2:",
			"r", "range", "rtype", "R%", "rattr", "p,q");
		// Row 1 of svalues must hold the value with all four reserved characters intact.
		p.ics.GetList("svalues").moveToRow(3, 1);
		assertEquals("v,%;:", p.ics.GetList("svalues").getValue("value"));
	}

	@Test
	public void rejectsAnUnknownOpLetterOrConstraintType() throws Exception
	{
		Pages p = new Pages();
		p.run("<searchstate:create name=\"ss\"/>");
		// x is not an op letter, so the read fails with Unknown type.
		String printed = p.run("<searchstate:fromstring name=\"ss\" value=\"x;\"/>");
		assertTrue(printed, printed.contains("Unknown type"));
		// a is a valid op letter, but no comma follows it.
		printed = p.run("<searchstate:fromstring name=\"ss\" value=\"ab;\"/>");
		assertTrue(printed, printed.contains("Missing: ,"));
		// 9 is outside the constraint kinds the reader accepts.
		printed = p.run("<searchstate:fromstring name=\"ss\" value=\"a,b,9,T,b,FF-,;\"/>");
		assertTrue(printed, printed.contains("Illegal constraint type"));
	}
}
