/*
 * Holds distinct strings as a linked list of EnumValue nodes plus a count. setValues loads them
 * from the value column of an IList, and getValues copies them back into a one-column list, newest
 * first.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.SingleStringList;

import java.io.Serializable;

public class EnumValues implements Serializable
{
    private static final long serialVersionUID = 6490384410880282592L;
    private EnumValue first;
    private int count;
    private static final String VALUE = "value";

	public EnumValues() {
		count = 0;
		first = null;
	}

	public void setValues(IList values) throws NoSuchFieldException {
		int i = 0;
		String value;
		// Parsed as i++ + 1, so rows 1, 2, 3 are visited in turn.
		while (values.moveToRow(3, i+++1)) {
			value = values.getValue(VALUE);
			add(value);
		}
	}

	public IList getValues() {
		SingleStringList ssl = new SingleStringList(count, VALUE);
		int i = 0;
		for (EnumValue ptr = first; ptr != null; ptr = ptr.getNext()) {
			ssl.setRow(i++, ptr.getValue());
		}
		return ssl;
	}

	public void delete(String value) {
		EnumValue lastPtr = null;
		// Stops at the first match, which is the only one since add keeps values unique.
		for (EnumValue ptr = first; ptr != null; ptr = ptr.getNext()) {
			if (ptr.getValue().compareTo(value) == 0) {
				if (lastPtr == null) {
					first = ptr.getNext();
				} else {
					lastPtr.setNext(ptr.getNext());
				}
				count--;
				return;				
			}
			lastPtr = ptr;
		}
	}

	public void add(String value) {
		// Deleting first keeps each value once and moves a re-added value to the front.
		delete(value);
		EnumValue ev = new EnumValue(value);
		ev.setNext(first);
		first = ev;
		count++;
	}
	
	public void clear() {
		count = 0;
		first = null;
	}
	
}
