/*
 * Runs the page file pages/searchablevalues.page line by line through Pages and checks the lists
 * and counts it leaves. AssetSetTest.rows joins one column of a registered list with commas.
 */
package com.zalralix.gator.searchablevalues;

import static org.junit.Assert.assertEquals;

import com.zalralix.gator.Pages;
import com.zalralix.gator.assetset.AssetSetTest;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** Searchable values (pages/searchablevalues.page): the flex asset manager's values, with a constraint by attribute name. */
public class SearchableValuesTest
{
	@Test
	public void valuesUniqueAssetsAndValuesByAsset() throws Exception
	{
		Pages p = new Pages();
		// The path is relative to the working directory, so the pages folder must be found from
		// there.
		p.run(Files.readAllLines(Paths.get("pages", "searchablevalues.page")).toArray(new String[0]));
		assertEquals("red,blue,red,green,blue", AssetSetTest.rows(p, "colors", "value"));
		assertEquals("38,42", AssetSetTest.rows(p, "redsizes", "value"));
		assertEquals("polo,tee", AssetSetTest.rows(p, "reds", "assetid"));
		assertEquals("2", p.var("reds.count"));
		// colors has five rows but a count of 3, which matches its three distinct values: red,
		// blue and green.
		assertEquals("3", p.var("colors.count"));
		assertEquals("3", p.var("bysome.count"));
		assertEquals("polo,polo,tee", AssetSetTest.rows(p, "bysome", "assetid"));
		assertEquals("blue,red,red", AssetSetTest.rows(p, "bysome", "value"));
	}
}
