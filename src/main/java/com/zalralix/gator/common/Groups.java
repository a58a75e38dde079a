/*
 * Keeps a serializable set of group IDs as a linked list, newest first. addID removes any equal ID
 * before pushing the new one on the head, so IDs stay unique and count matches the chain length.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.AssetList;

import java.io.Serializable;

public class Groups implements Serializable
{
	private static final long serialVersionUID = 324251155659352768L;
	private GroupItem first;
	private int count;

	// Constructor starts with an empty list
	public Groups()
	{
		first = null;
		count = 0;
	}

	// adds an id to the head of the list
	public void addID(String id)
	{
		// Re-adding an ID moves it to the head: adding "A", "B", then "A" again leaves A, B with
		// count 2.
		deleteID(id); // make certain this isn't a duplicate
		
		GroupItem gi = new GroupItem(id);
		gi.setNext(first); // force new items onto head
		first = gi;
		count++;
	}

	public IList getIDs()
	{
		// The list is sized from count and filled in chain order, newest first.
		AssetList gl = new AssetList(count);
		int i = 0;
		for (GroupItem gi = first; gi != null;gi = gi.getNext()) {
			gl.setRow(i, gi.getID());
			i++;
		}
		return gl;
	}

	public void clearall()
	{
		first = null;
		count = 0;
	}

	public boolean get(String id)
	{
		for (GroupItem iptr = first, lastPtr = null; iptr != null; iptr = iptr.getNext()) 
		{
			if (iptr.getID().compareTo(id) == 0)
				return true;
			lastPtr = iptr;
		}
		return false;
	}
		
	public void deleteID(String id)
	{
		// The loop stops at the first match, and only one match can exist because addID deletes
		// before inserting.
		for (GroupItem iptr = first, lastPtr = null; iptr != null; iptr = iptr.getNext()) 
		{
			if (iptr.getID().compareTo(id) == 0)
			{
				if (lastPtr == null)
					first = iptr.getNext();
				else
					lastPtr.setNext(iptr.getNext());
				count--;
				return;
			}
			else
				lastPtr = iptr;
		}
	}
}
