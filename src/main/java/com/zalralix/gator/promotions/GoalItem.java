/*
 * Serializable singly linked node holding one goal string and the link to the next goal, used by
 * the Goals list.
 */
package com.zalralix.gator.promotions;

import java.io.Serializable;

public class GoalItem implements Serializable
{
	private static final long serialVersionUID = -5362183342959813714L;
	private GoalItem next;
	private String value;
	
	public GoalItem(String value)
	{
		this.value = value;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public String getGoal()
	{
		return value;
	}
	
	public void setNext(GoalItem next)
	{
		this.next = next;
	}
	
	public GoalItem getNext()
	{
		return next;
	}
}
