package com.zalralix.gator.searchstate;

import com.zalralix.gator.interfaces.IConstraint;
import com.zalralix.gator.interfaces.IConstraintIterator;

/**
 * An instance of this class allows access to the object of all constraints applied
 * to a SearchState
 */
public class ConstraintIterator implements IConstraintIterator {
    /**
     * the first constraint in the list
     */
    private Constraint firstConstraint;

    /**
     * The next constraint to return from calling getNext()
     */
    private Constraint nextConstraint;

    /**
     * Create a new constraint iterator which will return constraints from the
     * firstConstraint in the linked list
     * @param firstConstraint The first constraint for a sequence
     */
    public ConstraintIterator(Constraint firstConstraint) {
	this.firstConstraint = firstConstraint;
	nextConstraint = firstConstraint;
    }
  
    /**
     * Reset the iterator to the first constraint of the list
     */
    public void reset() {
	// The links are followed live, so constraints linked after creation show up after a reset.
	nextConstraint = firstConstraint;
    }
    
    /**
     * Get the next constraint in the list
     * @return The next constraint in the list
     */
    public IConstraint getNext() {
	// Returns null once the list is exhausted, and keeps returning null until reset is called.
	Constraint rval = nextConstraint;
	if (nextConstraint != null) {
	    nextConstraint = nextConstraint.getNext();
	}
	return rval;
    }
    
}
