/*
 * Draws items one at a time, without putting them back, either at random weighted by rating or
 * highest rating first. Items sit in an unbalanced binary tree of PickNode keyed by rating, where
 * equal ratings share a node and each node caches its subtrees' rating totals. Each draw walks the
 * tree and takes an item from one node's bucket. On the way back it reassigns every child link so
 * the cached totals along the path are refreshed.
 */
package com.zalralix.gator.picklist;

public class PickList
{
	private PickNode pickroot;
	private double pickTotal;
	private int withdrawalMethod;
	/**
	 * Set as a side effect by the recursive finders; getNextItem clears it before each search, so
	 * null afterwards means nothing was drawn.
	 */
	private IPickItem currentChoice;
	
	public static final int WITHDRAWAL_RANDOM = 0;
	public static final int WITHDRAWAL_HIGHEST = 1;
	
	public PickList()
	{
		pickTotal = 0.0;
		pickroot = null;
		withdrawalMethod = WITHDRAWAL_RANDOM;
		currentChoice = null;
	}
	
	public void clear()
	{
		pickTotal = 0.0;
		pickroot = null;
		currentChoice = null;
	}
	
	public void setWithdrawalMethod(int m)
	{
		withdrawalMethod = m;
	}
	
	private PickNode FindSelectedItem(final PickNode current, double cindex)
	{
		if (current == null)
		{
			return null;
		}
		
		// Example: a root of rating 2 with two items (self 4), a lesser total of 1 and a greater
		// total of 3. An index of 0.5 goes left, 3 takes from the root, and 6 goes right with 6 -
		// 5 = 1.
		if (cindex < current.getLesserCount())
		{
			current.setLesser(FindSelectedItem(current.getLesser(), cindex));
			return current;
		}
		
		if (cindex >= (current.getLesserCount() + current.getSelfCount()))
		{
			current.setGreater(FindSelectedItem(current.getGreater(),
				cindex - (current.getLesserCount() + current.getSelfCount())));
			return current;
		}
		
		currentChoice = current.getRandomItem();
		
		// A node whose total falls to zero is unlinked by returning null to its parent.
		if (current.getTotalCount() == 0)
		{
			return null;
		}
		
		return current;
	}
	
	private PickNode FindHighestItem(final PickNode current)
	{
		if (current == null)
		{
			return null;
		}
		
		if (current.getGreaterCount() > 0)
		{
			current.setGreater(FindHighestItem(current.getGreater()));
			return current;
		}
		
		if (current.getSelfCount() > 0)
		{
			currentChoice = current.getRandomItem();
			return current;
		}
		
		// With nothing greater and nothing left in this node, its lesser subtree takes its place
		// in the parent.
		if (current.getLesserCount() > 0)
		{
			return FindHighestItem(current.getLesser());
		}
			
		return null;
	}
	
	public IPickItem getNextItem()
	{
		if (withdrawalMethod == WITHDRAWAL_RANDOM)
		{
			double y = Math.random();
			double index;
			
			index = y * pickTotal;
			currentChoice = null;
			
			pickroot = FindSelectedItem(pickroot, index);
			
			if (null == pickroot)
			{
				pickTotal = 0.0;
			}
			else
			{
				pickTotal = pickroot.getTotalCount();
			}
			
			return currentChoice;
		}
		else if (withdrawalMethod == WITHDRAWAL_HIGHEST)
		{
			currentChoice = null;
			pickroot = FindHighestItem(pickroot);
			
			if (null == pickroot)
			{
				pickTotal = 0.0;
			}
			else
			{
				pickTotal = pickroot.getTotalCount();
			}
			
			return currentChoice;
		}
		
		return null;
	}
	
	private static PickNode PlaceItem(PickNode current, IPickItem item)
	{
		if (current == null)
		{
			current = new PickNode(item);
			return current;
		}
		
		double currentRating = current.getRating();
		double itemRating = item.getRating();
		
		if (itemRating < currentRating)
		{
			current.setLesser(PlaceItem(current.getLesser(), item));
			return current;
		}
		
		if (itemRating > currentRating)
		{
			current.setGreater(PlaceItem(current.getGreater(), item));
			return current;
		}
		
		// An equal rating joins the existing node's bucket instead of making a new node.
		current.addRandomItem(item);
		return current;
	}

	public void addItem(IPickItem item)
	{
		pickroot = PlaceItem(pickroot, item);
		pickTotal = pickroot.getTotalCount();
	}
}
