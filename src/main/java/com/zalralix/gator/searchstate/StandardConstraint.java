/*
 * Builds a MatchConstraint with type code 0, the code SearchState uses to choose this class when
 * copying and parsing; the constructors build it from fields, copy another instance, or read its
 * fields from a stream after the bucket name.
 */
package com.zalralix.gator.searchstate;

import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.RepresentationException;

/**
 * This class is an implementation of a standard constraint that extends the matchconstraint class.
 */
public class StandardConstraint extends MatchConstraint
{
	public StandardConstraint(String bucketName, String attrTypeName, String attrName, int attrValueCount, String[] attrValues, boolean immediateOnly,
			boolean isCaseInsensitive)
	{
		super(0, bucketName, attrTypeName, attrName, attrValueCount, attrValues, immediateOnly, isCaseInsensitive);
	}

	public StandardConstraint(StandardConstraint c)
	{
		super(c);
	}

	public StandardConstraint(String bucketName, StringStream s) throws RepresentationException
	{
		super(0, bucketName, s);
	}
}
