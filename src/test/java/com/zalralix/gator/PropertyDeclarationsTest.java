/*
 * Runs the host's properties tag on the plug-in's declaration class, then checks the printed
 * screen for a key shown with its group and default and for the default text of a description.
 */
package com.zalralix.gator;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The host's property screen lists the plug-in's declarations. */
public class PropertyDeclarationsTest
{
	@Test
	public void listsEachKeyWithItsDefaultAndGroup() throws Exception
	{
		String printed = new Pages().run("<host:properties class=\"com.zalralix.apps.properties.gator\"/>");
		assertTrue(printed, printed.contains("[Gator] cc.querystyle = subquery"));
		assertTrue(printed, printed.contains("[Gator] mwb.searchstateclass = com.zalralix.gator.searchstate.SearchState"));
		assertTrue(printed, printed.contains("The default is NUMERIC(20,3)."));
	}
}
