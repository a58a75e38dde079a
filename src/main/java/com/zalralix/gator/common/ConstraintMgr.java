/*
 * Keeps a stack of ConstraintMgrItem levels linked through child. push opens a new level or reuses
 * the top, addConstraint feeds the top level, and pop combines a level once its push count reaches
 * zero, then hands that result to the level below.
 */
package com.zalralix.gator.common;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

public class ConstraintMgr {
	private ConstraintMgrItem top = null;

	public void push(int opType) {
		// Same-type pushes share one level; push(0), push(0) gives one item with count 2, needing
		// two pops to close.
		if (top == null || top.getType() != opType) {
			top = new ConstraintMgrItem(top, opType);
		}
		top.push();
	}

	public void addConstraint(IQueryList item) {		
		top.addConstraint(item);
	}

	public IQueryList pop() throws NoSuchFieldException, AssetException {
		// Needs a prior push, since top is used unchecked.
		if (top.pop() == 0) {
			IQueryList result = top.intersectAll();
			top = top.getChild();
			if (top == null) {
				return result;
			} else {
				top.addConstraint(result);
				return null;				
			}			
		} else {
			return null;
		}
	}

	public boolean isConstrained() {
		for (ConstraintMgrItem cmi = top; cmi != null; cmi = cmi.getChild()) {
			if (cmi.isConstrained()) {
				return true;
			}
		}
		return false;
	}
}
