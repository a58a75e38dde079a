/*
 * Serializable singly linked node holding one group ID; Groups chains these, and next is null at
 * the end of the chain.
 */
package com.zalralix.gator.common;

import java.io.Serializable;

public class GroupItem implements Serializable
{
	private static final long serialVersionUID = -6574372272968610937L;
	private String id;
	private GroupItem next;

	public GroupItem(String id)
	{
		this.id = id;
		this.next = null;
	}



	public String getID()
	{
		return id;
	}

	public GroupItem getNext()
	{
		return next;
	}
	public void setNext(GroupItem ii) 
	{
	      next = ii;
	}
}
