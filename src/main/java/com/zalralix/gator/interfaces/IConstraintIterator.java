/*
 * Iterator over IConstraint values that can be reset and read with getNext.
 */
package com.zalralix.gator.interfaces;

public interface IConstraintIterator
{
	public void reset();
	public IConstraint getNext();
}
