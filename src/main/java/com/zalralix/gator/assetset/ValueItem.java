/*
 * Singly linked node holding one string; next starts null and is chained by callers through
 * setNext.
 */
package com.zalralix.gator.assetset;

public
class ValueItem {
	private ValueItem next;
	private String value;

	public ValueItem(String x) {
		this.value = x;
		this.next = null;
	}

	public ValueItem getNext() {
		return this.next;
	}

	public void setNext(ValueItem vi) {
		this.next = vi;
	}

	public String getString() {
		return this.value;
	}
}
