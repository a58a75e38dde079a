package com.zalralix.gator.attributes;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.TC;
import com.zalralix.gator.common.DoubleStringList;
import com.zalralix.gator.common.ValueList;

import java.io.Serializable;

/**
 * Class to manage engine arguments linked list. This is memory-based.
 */
public class EngineArguments implements Serializable {
	private static final long serialVersionUID = -416152148179556336L;
	/**
	 * First item in linked list.
	 */
	private EngineArgumentItem first = null;
	/**
	 * Number of items in linked list.
	 */
	private int count = 0;

	private static final String NAME = "name";
	private static final String VALUE = "value";

	/**
	 * Scatters an engine arguments object.
	 * 
	 * @param ics
	 *            ICS context.
	 * @param sPrefix
	 *            Prefix of the list name.
	 */
	public void scatter(TC ics, String sPrefix, boolean excludeFlag,
			FTValList attributes, String argPostfix) {
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, argPostfix)) {
			// Rows are sized from count and filled from index 0, so count must equal the number of
			// linked items. Rows come out newest first because set prepends.
			DoubleStringList dsl = new DoubleStringList(count, NAME, VALUE);

			EngineArgumentItem item = first;
			int i = 0;

			while (item != null) {
				dsl.setRow(i, item.getArgumentName(), item.getValue());
				item = item.getNext();
				i++;
			}
			ics.RegisterList(sPrefix + argPostfix, dsl);
		}
	}

	/**
	 * Gathers an engine arguments object.
	 * 
	 * @param ics
	 *            ICS context.
	 * @param sPrefix
	 *            Prefix of the list name.
	 */
	public void gather(TC ics, String sPrefix, boolean excludeFlag,
			FTValList attributes, String argPostfix) {
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, argPostfix)) {
			// Existing arguments are dropped before reading, so a missing list leaves this object
			// empty rather than unchanged.
			first = null;
			count = 0;

			IList l = ics.GetList(sPrefix + argPostfix);
			if (l == null)
				return;

			// The loop ends when moveToRow returns false. A missing name or value column stops
			// reading, and rows already read are kept.
			try {
				// Mode 3 moves to an absolute, 1-based row.
				for (int i = 0; l.moveToRow(3, i + 1); i++) {
					String name = l.getValue(NAME);
					String value = l.getValue(VALUE);
					set(name, value);
				}
			} catch (NoSuchFieldException e) {
			}
		}
	}

	/**
	 * Clears engine arguments.
	 */
	public void clear() {
		first = null;
		count = 0;
	}

	/**
	 * Sets an engine argument.
	 * 
	 * @param argumentName
	 *            Name of argument.
	 * @param value
	 *            Value for this argument; null removes it.
	 */
	public void set(String argumentName, String value) {
		// Deleting first keeps at most one item per name. The new item is prepended, so the list
		// runs newest first.
		delete(argumentName);
		if (value != null) {
			EngineArgumentItem ii = new EngineArgumentItem(argumentName, value);
			ii.setNext(first);
			first = ii;
			count++;
		}
	}

	/**
	 * Get a particular engine argument from the linked list.
	 */
	public String get(String argumentName) {
		// Names match exactly and are case-sensitive; the first match wins, and set ensures there
		// is only one.
		for (EngineArgumentItem ii = first; ii != null; ii = ii.getNext())
			if (ii.getArgumentName().compareTo(argumentName) == 0)
				return ii.getValue();
		return null;
	}

	/**
	 * Gets all arguments from the linked list. Returns as a <CODE>IList</CODE>.
	 */
	public IList getall() {
		ValueList allList = new ValueList(count);
		int i = 0;

		for (EngineArgumentItem ii = first; ii != null; ii = ii.getNext())
			allList.setRow(i++, ii.getArgumentName());
		return allList;
	}

	/**
	 * Delete a named argument from the engine arguments linked list.
	 * 
	 * @param argumentName
	 *            The name of the argument.
	 */
	public void delete(String argumentName) {
		EngineArgumentItem lastPtr = null;

		for (EngineArgumentItem iptr = first; iptr != null; iptr = iptr
				.getNext()) {
			// Only the first match is unlinked. count drops only on a hit, so deleting an absent
			// name changes nothing.
			if (iptr.getArgumentName().compareTo(argumentName) == 0) {
				if (lastPtr == null)
					first = iptr.getNext();
				else
					lastPtr.setNext(iptr.getNext());
				count--;
				break;
			}
			lastPtr = iptr;
		}
	}
}
