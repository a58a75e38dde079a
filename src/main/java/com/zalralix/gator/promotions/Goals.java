/*
 * Keeps an ordered list of goal strings as a singly linked chain with head, tail and count.
 * Appends take constant time, while change and delete walk from the head. An index at or past
 * count is ignored.
 */
package com.zalralix.gator.promotions;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.SingleStringList;

import java.io.Serializable;

public class Goals implements Serializable
{
	private static final long serialVersionUID = -2031795137788317906L;
	private GoalItem first;
	private GoalItem last;
	private int count;

	public Goals()
	{
		first = null;
		last = null;
		count = 0;
	}
	
	public IList getList()
	{
		SingleStringList ssl = new SingleStringList(count, "goal");
		GoalItem ptr = first;
		int i = 0;
		
		while(ptr != null)
		{
			ssl.setRow(i++, ptr.getGoal());
			ptr = ptr.getNext();
		}
		return ssl;
	}
	
	public void readList(IList input) throws NoSuchFieldException
	{
		String goal;
		int i;

		i = 0;
		
		// Appends to the goals already held and does not clear them first.
		while(input.moveToRow(3, i + 1))
		{
			goal = input.getValue("goal");
			add(goal);
			i++;
		}
	}
	
	public void clear()
	{
		first = null;
		last = null;
		count = 0;
	}
	
	public int add(String goal)
	{
		GoalItem gi = new GoalItem(goal);
		
		gi.setNext(null);
		
		if(last == null)
		{
			first = gi;
		}
		else
		{
			last.setNext(gi);
		}
		
		last = gi;
		// Returns the new goal's index, which is the count before the append.
		return count++;
	}
	
	public void change(int index, String value)
	{
		GoalItem gi = first;
		
		if(index >= count)
		{
			return;
		}
		
		while(index > 0)
		{
			gi = gi.getNext();
			index--;
		}
		
		gi.setValue(value);
	}
	
	public void delete(int index)
	{
		GoalItem lastPtr = null;
		GoalItem gi = first;
		GoalItem nextPtr;
		
		if(index >= count)
		{
			return;
		}
		
		while(index > 0)
		{
			lastPtr = gi;
			gi = gi.getNext();
			index--;
		}
		
		nextPtr = gi.getNext();
		
		// Example: in A, B, C, delete(2) stops with lastPtr at B, so last becomes B and B's link
		// is cleared.
		if(nextPtr == null)
		{
			last = lastPtr;
		}
		
		if(lastPtr == null)
		{
			first = nextPtr;
		}
		else
		{
			lastPtr.setNext(nextPtr);
		}
		
		count--;
	}
}
