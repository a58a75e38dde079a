/*
 * Holds one string as a node of a singly linked list; next starts as null and is set by the owning
 * list when the node is prepended.
 */
package com.zalralix.gator.historydatums;

import java.io.Serializable;

public class FieldValue implements Serializable
{
	private static final long serialVersionUID = -4125989885387175556L;
	private String value;
    private FieldValue next;

    public FieldValue(String value)
    {
      this.value = value;
      this.next = null;
    }

    public String getValue()
    {
      return value;
    }

    public FieldValue getNext()
    {
      return next;
    }

    public void setNext(FieldValue ev)
    {
      next = ev;
    }
}
