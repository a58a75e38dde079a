/*
 * Drives the NVObject seed through page lines, on a fresh Pages context for each test, and checks
 * what it stores and what the runner prints for bad calls.
 */
package com.zalralix.gator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Name/value objects through seed NVObject. */
public class NameValueObjectTest
{
	@Test
	public void setsAndGetsValuesByName() throws Exception
	{
		Pages p = new Pages();
		p.run("<seed:NVObject method=\"create\" name=\"nv\"/>",
			"<seed:NVObject method=\"setvalue\" name=\"nv\" valuename=\"color\" value=\"red\"/>",
			"<seed:NVObject method=\"setvalue\" name=\"nv\" valuename=\"color\" value=\"blue\"/>",
			"<seed:NVObject method=\"getvalue\" name=\"nv\" valuename=\"color\" varname=\"c\"/>");
		// The second setvalue for color replaces the first, so the read returns blue.
		assertEquals("blue", p.var("c"));
		assertEquals(0, p.ics.GetErrno());
	}

	@Test
	public void missingNameOrUnknownMethodSetsAnError() throws Exception
	{
		Pages p = new Pages();
		String printed = p.run("<seed:NVObject method=\"getvalue\" valuename=\"color\" varname=\"c\"/>");
		assertTrue(printed, printed.contains("Missing required argument: NAME"));
		// When a call is refused because the name is missing, nothing is written to its varname.
		assertNull(p.var("c"));
		printed = p.run("<seed:NVObject method=\"remove\" name=\"nv\"/>");
		assertTrue(printed, printed.contains("Unknown tag method: remove"));
	}
}
