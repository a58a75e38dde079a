/*
 * A ConstraintList that also links to the level beneath it and counts nested pushes of its type;
 * pop returns the count after the decrement.
 */
package com.zalralix.gator.common;

public class ConstraintMgrItem extends ConstraintList {
	private ConstraintMgrItem child;
	private int pushCount;

	public ConstraintMgrItem(ConstraintMgrItem child, int type) {
		super(type);
		this.child = child;
		pushCount = 0;		
	}

	public ConstraintMgrItem getChild() {
		return child;
	}

	public void push() {
		pushCount++;
	}

	public int pop() {
		pushCount--;
		return pushCount;			
	}
}
