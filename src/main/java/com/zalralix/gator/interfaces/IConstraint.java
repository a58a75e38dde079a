/*
 * Constraint with an int type, a bucket name, and two boolean checks: whether it is a null
 * constraint and whether it makes an empty result.
 */
package com.zalralix.gator.interfaces;

public interface IConstraint
{
	/**
	 * Each code is the one before plus 1, so they run 0 to 6: standard, rich text, range, nested,
	 * like, has ancestor, has descendant.
	 */
	public static final int TYPE_STANDARD				= 0;
	public static final int TYPE_RICHTEXT				= TYPE_STANDARD + 1;
	public static final int TYPE_RANGE					= TYPE_RICHTEXT + 1;
	public static final int TYPE_NESTED					= TYPE_RANGE 	+ 1;
	public static final int TYPE_LIKE 					= TYPE_NESTED 	+ 1; 
	public static final int TYPE_HASANCESTOR			= TYPE_LIKE 	+ 1;
	public static final int TYPE_HASDESCENDANT			= TYPE_HASANCESTOR + 1;  // next one would be 7

	public int getConstraintType();
	public String getBucketName();

	public boolean isNullConstraint();
	public boolean makesEmptyResult();
}
