/*
 * Singly linked node carrying one pick item for the bucket's list.
 */
package com.zalralix.gator.picklist;

public class NodeItem
{
	private IPickItem item;
	private NodeItem next;
	
	public NodeItem(IPickItem item)
	{
		this.item = item;
		next = null;
	}
	
	public NodeItem getNext()
	{
		return next;
	}
	
	public IPickItem getItem()
	{
		return item;
	}
	
	public void setNext(NodeItem i)
	{
		next = i;
	}
}
