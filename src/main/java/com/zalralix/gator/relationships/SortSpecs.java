package com.zalralix.gator.relationships;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.common.TripleStringList;

import java.io.Serializable;

/**
 * Holds the information needed to sort relationships by attributes.
 * This structure is created and used to store the information from the sortby data list,
 * with the columns attributetypename, attributename and direction.
 */
public class SortSpecs implements Serializable
{
	private static final long serialVersionUID = 2457688631491415167L;
	// y Number of items in the list
	private int count		    = 0;

	// y Array of items, parallel, must be non-null and non-zero for count!
	private String[] sortAttrTypes    = null;

	// y Array of items, parallel, must be non-null and non-zero for count!
	private String[] sortAttrNames    = null;

	// y Array of sort directions (ascending or descending), parallel, must be non-null and non-zero for count!
	private String[] sortDirection    = null;

	/**
	 * Builds a three-column list with one row per stored spec, in array order; a count of zero
	 * gives an empty list.
	 */
	public IList getList()
	{
		TripleStringList tsl = new TripleStringList(count,"attributetypename","attributename","direction");

		for (int i = 0; i < count; i++)
		{
			tsl.setRow(i,sortAttrTypes[i],sortAttrNames[i],sortDirection[i]);
		}
		return tsl;
	}

	public void readList(IList list)
		throws NoSuchFieldException
	{
		// The arrays are sized from numRows before the loop. Row i+1 of the list fills slot i, and
		// the loop stops at the first row moveToRow rejects.
		count = list.numRows();
		sortAttrTypes = new String[count];
		sortAttrNames = new String[count];
		sortDirection = new String[count];

		for (int i = 0; list.moveToRow(3,i+1); i++)
		{
			sortAttrTypes[i] = list.getValue("attributetypename");
			sortAttrNames[i] = list.getValue("attributename");
			sortDirection[i] = list.getValue("direction");
		}
	}
}
