/*
 * Holds items of equal rating and hands them out in random order without repeats. Items gather in
 * a linked list, which is copied into an array on the first pick. Each pick then moves the last
 * live slot into the chosen one.
 */
package com.zalralix.gator.picklist;

public class NodeBucket
{
	private NodeItem first;
	private IPickItem[] pickArray;
	private int nodeCount;
	
	public NodeBucket()
	{
		this.first = null;
		this.pickArray = null;
		this.nodeCount = 0;
	}
	
	public void addItem(IPickItem item)
	{
		NodeItem node;
	
		// Adding returns any unpicked items to the linked list and discards the array, so the
		// next pick rebuilds it from the linked list.
		if (pickArray != null)
		{
			for (int j = 0; j < nodeCount; j++)
			{
				node = new NodeItem(pickArray[j]);
				node.setNext(first);
				first = node;
			}
		}
		pickArray = null;
		node = new NodeItem(item);
		node.setNext(first);
		first = node;
		nodeCount++;
	}
	
	public IPickItem getNextRandomItem()
	{
		int i;
		double y;
		NodeItem iPtr;
		IPickItem rval;
		
		if (pickArray == null)
		{
			pickArray = new IPickItem[nodeCount];
			iPtr = first;
			i = 0;
			
			while(iPtr != null)
			{
				pickArray[i] = iPtr.getItem();
				i++;
				iPtr = iPtr.getNext();
			}
			
			first = null;
		}
		
		if (nodeCount == 0)
		{
			return null;
		}
		
		y = Math.random();
		// Example: with 3 items left and y = 0.5, i = 1; slot 1 is returned and refilled from slot
		// 2, leaving 2 live slots.
		i = (int) (y * nodeCount);
		
		if (i == nodeCount)
		{
			i--;
		}
		
		rval = pickArray[i];
		nodeCount--;
		pickArray[i] = pickArray[nodeCount];
		return rval;
	}
}
