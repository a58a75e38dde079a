package com.zalralix.gator.searchstate;

import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.IHasDescendantConstraint;
import com.zalralix.gator.interfaces.RepresentationException;

/**
A HasDescendantConstraint is an AssetConstraint which is satisfied if
the child or descendant specified in the contstraint satisfies
the rest of the search state.
*/
public class HasDescendantConstraint extends AssetConstraint implements IHasDescendantConstraint {
    /**
       Construct a HasDescendantConstraint with the given child bucket, asset
       type name, asset ID and immediate only setting.
       @param bucketName The bucket to which the constraint applies
       @param assetTypeName The asset type to which the constraint applies
       @param assetID The asset ID to which the constraint applies
       @param immediateOnly Whether only the immediate children should satisfy
              the constraint
       */
    public HasDescendantConstraint(String bucketName,
				   String assetTypeName,
				   String assetID,
				   boolean immediateOnly)
    {
	// Type 6 marks a has-descendant constraint; the bucket is the first parameter here but the
	// last in the base constructor.
	super(assetTypeName, assetID, immediateOnly,
	      bucketName, 6);
    }
    
    /**
       Construct a HasDescendantConstraint from another HasDescendantConstraint
       */
    public HasDescendantConstraint(HasDescendantConstraint c) {
	super(c);
    }

    /**
     * Create a HasDescendantConstraint for bucket bucketName from the
     * string stream s
     * @param bucketName The bucket to which the constraint applies
     * @param s The string stream to read the internal representation from
     */
    public HasDescendantConstraint(String bucketName, StringStream s)
	throws RepresentationException
    {
	// Uses the same type 6 as the other constructor so a constraint rebuilt from a string keeps
	// its type.
	super(bucketName, 6, s);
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
