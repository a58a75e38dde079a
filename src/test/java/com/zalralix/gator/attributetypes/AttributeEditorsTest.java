/*
 * Registers the AttrTypes manager and stores an editor's presentation XML through setxml. It saves
 * the editor and reads the XML back as a presentation object through the manager's
 * getpresentation. A second test checks that save refuses XML that does not parse or whose root is
 * wrong.
 */
package com.zalralix.gator.attributetypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalralix.gator.Pages;

import org.junit.Test;

/** An attribute editor's presentation XML, kept in its file and read through the seeds. */
public class AttributeEditorsTest
{
	/**
	 * Each test starts on a new Pages, so each one registers the AttrTypes manager first.
	 */
	private static final String REGISTER = "<asset:register type=\"AttrTypes\" class=\"com.zalralix.gator.attributetypes.AttributeTypeManager\"/>";

	@Test
	public void readsThePresentationOfASavedEditor() throws Exception
	{
		Pages p = new Pages();
		// The XML is entity-escaped because it sits inside a tag attribute; it is a
		// PRESENTATIONOBJECT holding a PULLDOWN with two ITEMs.
		p.run(REGISTER,
			"<asset:create type=\"AttrTypes\" name=\"ed\"/>",
			"<asset:set name=\"ed\" field=\"name\" value=\"picker\"/>",
			"<seed:AttributeTypeInstance method=\"setxml\" name=\"ed\" value=\"&lt;PRESENTATIONOBJECT&gt;&lt;PULLDOWN&gt;&lt;ITEM&gt;red&lt;/ITEM&gt;&lt;ITEM&gt;blue&lt;/ITEM&gt;&lt;/PULLDOWN&gt;&lt;/PRESENTATIONOBJECT&gt;\"/>",
			"<asset:save type=\"AttrTypes\" name=\"ed\" varname=\"id\"/>",
			"<asset:manager type=\"AttrTypes\" name=\"m\"/>",
			"<seed:AttributeTypeManager method=\"getpresentation\" name=\"m\" id=\"$(id)\" objname=\"po\"/>",
			"<seed:PresentationObject method=\"gettype\" name=\"po\" varname=\"type\"/>",
			"<seed:PresentationObject method=\"getprimaryelement\" name=\"po\" varname=\"pe\"/>",
			"<seed:PresentationElement method=\"getchildcount\" name=\"pe\" varname=\"n\"/>");
		// The type read back is PULLDOWN, and its primary element has the two ITEM children.
		assertEquals("PULLDOWN", p.var("type"));
		assertEquals("2", p.var("n"));
	}

	@Test
	public void malformedXmlIsRefused() throws Exception
	{
		Pages p = new Pages();
		String printed = p.run(REGISTER,
			"<asset:create type=\"AttrTypes\" name=\"ed\"/>",
			"<seed:AttributeTypeInstance method=\"setxml\" name=\"ed\" value=\"&lt;PRESENTATIONOBJECT&gt;\"/>",
			"<asset:save type=\"AttrTypes\" name=\"ed\"/>");
		// An unclosed root makes the save fail with errno -403.
		assertTrue(printed, printed.contains("errno -403"));
		printed = p.run("<seed:AttributeTypeInstance method=\"setxml\" name=\"ed\" value=\"&lt;FOO&gt;&lt;PULLDOWN/&gt;&lt;/FOO&gt;\"/>",
			"<asset:save type=\"AttrTypes\" name=\"ed\"/>");
		// A well-formed document whose root is FOO instead of PRESENTATIONOBJECT fails with errno
		// -405.
		assertTrue(printed, printed.contains("errno -405"));
	}
}
