/*
 * One tree node for a single rating. Its bucket holds every item with that rating, and selfCount
 * is the rating times the items left. lesserCount and greaterCount cache the children's totals and
 * refresh only through setLesser and setGreater. A change inside a child therefore shows here only
 * after that child is reassigned.
 */
package com.zalralix.gator.picklist;

public class PickNode
{
	private PickNode lesser, greater;
	private double rating, lesserCount, greaterCount, selfCount;
	private NodeBucket itemBucket;

	public PickNode(IPickItem item)
	{
		lesser = null;
		lesserCount = 0.0;
		greater = null;
		greaterCount = 0.0;
	
		rating = item.getRating();
		selfCount = rating;
		
		itemBucket = new NodeBucket();
		itemBucket.addItem(item);
	}
	
	public void setLesser(PickNode lesser)
	{
		this.lesser = lesser;
		
		if (lesser == null)
		{
			lesserCount = 0.0;
		}
		else
		{
			lesserCount = lesser.getTotalCount();
		}
	}
	
	public void setGreater(PickNode greater)
	{
		this.greater = greater;
		
		if (greater == null)
		{
			greaterCount = 0.0;
		}
		else
		{
			greaterCount = greater.getTotalCount();
		}
	}
	
	public PickNode getLesser()
	{
		return lesser;
	}
	
	public PickNode getGreater()
	{
		return greater;
	}
	
	public double getTotalCount()
	{
		return lesserCount + greaterCount + selfCount;
	}
	
	public double getLesserCount()
	{
		return lesserCount;
	}
	
	public double getSelfCount()
	{
		return selfCount;
	}
	
	public double getGreaterCount()
	{
		return greaterCount;
	}
	
	public void addRandomItem(IPickItem item)
	{
		itemBucket.addItem(item);
		selfCount += rating;
	}
	
	public IPickItem getRandomItem()
	{
		IPickItem rval;
		
		rval = itemBucket.getNextRandomItem();
		
		if (rval == null)
		{
			return rval;
		}
		
		// Example: rating 2.5 with three items gives selfCount 7.5; one draw leaves 5.0.
		selfCount -= rating;
		return rval;
	}
	
	public double getRating()
	{
		return rating;
	}
}
