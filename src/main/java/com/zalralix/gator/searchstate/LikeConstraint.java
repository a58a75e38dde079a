package com.zalralix.gator.searchstate;

import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.RepresentationException;

/**
Representation of an attribute constraint based on a LIKE or NOT LIKE expression.
No special '' wildcard processing to have values occur as intended is done
at this level.
*/
public class LikeConstraint extends MatchConstraint {
    /**
     * Make a LIKE or NOT LIKE constraint with the given parameters
     * @param bucketName The bucket to which the constraint applies
     * @param attrTypeName The attribute type to which the constraint applies
     * @param attrName The name of the asset attribute to which the constraint applies
     * @param attrValueCount The number of attribute values
     * @param attrValues The attribute values, in an array of length attrValueCount
     * @param immediateOnly true if only immediate children are included in the
     *          search result
     * @param isCaseInsensitive true if the match should be case insensitive
     */
    public LikeConstraint(String bucketName,
			  String attrTypeName, String attrName,
			  int attrValueCount, String[] attrValues,
			  boolean immediateOnly,
			  boolean isCaseInsensitive)
    {
	// Type 4 marks a LIKE constraint; values, including any wildcards, are kept as given, and a
	// count of -1 means no value list.
	super(4, bucketName,
	      attrTypeName, attrName,
	      attrValueCount, attrValues,
	      immediateOnly, isCaseInsensitive);
    }

    /**
     * Construct an LikeConstraint as a copy of a given one
     * @param c The LikeConstraint to copy
     */
    public LikeConstraint(LikeConstraint c) {
	super(c);
    }

    /**
     * Create a LikeConstraint for bucket bucketName from the string stream s
     * @param bucketName The bucket to which the constraint applies
     * @param s The string stream to read the constraint from
     */
    public LikeConstraint(String bucketName, StringStream s)
	throws RepresentationException
    {
	// Same type 4 as the main constructor; the value count and values are read by MatchConstraint.
	super(4, bucketName, s);
    }
}
