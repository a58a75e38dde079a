package com.zalralix.gator.searchstate;

import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.IHasAncestorConstraint;
import com.zalralix.gator.interfaces.RepresentationException;

/**
A HasAncestorConstraint is an AssetConstraint which is satisfied if
the parent or ancestor specified in the contstraint satisfies
the rest of the search state.
*/
public class HasAncestorConstraint extends AssetConstraint implements IHasAncestorConstraint {
    /**
       Construct a HasAncestorConstraint with the given parent bucket, asset
       type name, asset ID and immediate only setting.
       @param bucketName The bucket to which the constraint applies
       @param assetTypeName The asset type to which the constraint applies
       @param assetID The asset ID to which the constraint applies
       @param immediateOnly Whether only the immediate parents should satisfy
              the constraint
       */
    public HasAncestorConstraint(String bucketName,
				 String assetTypeName,
				 String assetID,
				 boolean immediateOnly)
    {
	// Type 5 marks a has-ancestor constraint; the bucket is the first parameter here but the last
	// in the base constructor.
	super(assetTypeName, assetID, immediateOnly,
	      bucketName, 5);
    }
    
    /**
       Construct a HasAncestorConstraint from another HasAncestorConstraint
       */
    public HasAncestorConstraint(HasAncestorConstraint c) {
	super(c);
    }

    /**
     * Create a HasAncestorConstraint for bucket bucketName from the
     * string stream s
     * @param bucketName The bucket to which the constraint applies
     * @param s The string stream to read the internal representation from
     */
    public HasAncestorConstraint(String bucketName, StringStream s)
	throws RepresentationException
    {
	// Uses the same type 5 as the other constructor so a constraint rebuilt from a string keeps
	// its type.
	super(bucketName, 5, s);
    }

    /**
     * Add the character representation of this constraint to a buffer.
     * overrides AssetConstraint.writeToBuffer() which overrides
     * Constraint.writeToBuffer()
     */
    public void writeToBuffer(StringBuffer sb) {
	// Adds no fields, so the written form is exactly the AssetConstraint layout.
	super.writeToBuffer(sb);
    }
}
