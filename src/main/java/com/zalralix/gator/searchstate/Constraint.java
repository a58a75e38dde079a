package com.zalralix.gator.searchstate;

import com.zalralix.gator.interfaces.IConstraint;

/**
 * A base class to represent the constraints which are used to
 *   limit a search result. This has constraint information common
 * to all constraint types (currently the constraint type and
 * the bucket to which that constraint applies)
 */
public class Constraint implements IConstraint {
    /**
     * the next constraint in a linked list of constraints
     */
    private Constraint next;

    /**
     * the bucket to which the constraint applies
     */
    private String bucketName;

    /**
     * The type of the constraint
     */
    private int type;

    /**
     * Construct a constraint of the given type for the given bucket.
     */
    public Constraint(String bucketName,
                      int  cType) {
	this.bucketName = bucketName;
	type = cType;
	next = null;
    }
    
    /**
     * Copies bucket and type but not the link, so a copy is never already part of a list.
     */
    public Constraint(Constraint c) {
	bucketName = c.bucketName;
	type = c.type;
	next = null;
    }
    
    /**
     * Get the type of the constraint
     * @return The numerical type of the constraint
     */
    public int getConstraintType() {
	// The constructors shown use 1 rich text, 2 range, 3 nested, 4 LIKE, 5 has-ancestor and 6
	// has-descendant.
	return type;
    }

    /**
     * Return the bucket name to which the constraint applies
     * @return The bucket name
     */
    public String getBucketName() {
	return bucketName;
    }
	
    /**
       Most subclasses should override this function and combine it with
       a call to this super function.
       Add the character representation of this constraint to a buffer.
    */
    public void writeToBuffer(StringBuffer s) {
    }

    /**
     * Return the constraint linked to this constraint
     * @return The next constraint in the list
     */
    public Constraint getNext() {
	return next;
    }

    /**
     * Set the next constraint to which this constraint links
     * @param nextguy The constraint to link to this constraint
     */
    public void setNext(Constraint nextguy) {
	// Only this link changes; passing null ends the list at this constraint, and the caller keeps
	// the list consistent.
	next = nextguy;
    }
    
    /**
     * Returns whether this constraint is a null test constraint
     * @return false for the base constraint
     * @see makesEmptyResult
     */
    public boolean isNullConstraint() {
	// Only RangeConstraint and NestedConstraint override this.
	return false;
    }

    /**
     * Return whether a constraint applied to a bucket will produce an empty result.
     */
    public boolean makesEmptyResult() {
	// The base never forces an empty result; MatchConstraint and NestedConstraint override this.
	return false;
    }
}
