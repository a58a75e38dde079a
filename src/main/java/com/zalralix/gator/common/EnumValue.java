/*
 * A serializable singly linked node holding one string; EnumValues chains these through next to
 * form its value set.
 */
package com.zalralix.gator.common;

import java.io.Serializable;

public class EnumValue implements Serializable
{
    private static final long serialVersionUID = -4045417824514927993L;
    private String value;
    private EnumValue next;

    public EnumValue(String value) {
		this.value = value;
	    next = null;
	}

	public String getValue() {
		return value;
	}

	public EnumValue getNext() {
		return next;
	}

	public void setNext(EnumValue ev) {
		next = ev;
	}
}
