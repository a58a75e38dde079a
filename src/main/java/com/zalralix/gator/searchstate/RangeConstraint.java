package com.zalralix.gator.searchstate;

import com.zalralix.gator.common.Packer;
import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.IRangeConstraint;
import com.zalralix.gator.interfaces.RepresentationException;

/**
Representation of an attribute constraint based on a range of values
using > and/or <.
*/
public class RangeConstraint extends AttrSQLConstraint implements IRangeConstraint {
    // lower limit of range
    private String lowerLimit;
    /**
     * True makes the lower bound inclusive, false makes it strictly greater than.
     */
    private boolean lowerEqual;
    // upper limit of range
    private String upperLimit;
    /**
     * True makes the upper bound inclusive, false makes it strictly less than.
     */
    private boolean upperEqual;
    
    /**
       Construct a RangeConstraint with the given values.
       @param bucketName The bucket name to which the search parameters are applied
       @param attrTypeName The attribute type name on which the search is applied
       @param attrName The attribute name on which the search is applied
       @param lowerLimit The lower limit on values
       @param lowerEqual If the search is inclusive of values equal to the lower limit
       @param upperLimit The upper limit on values
       @param upperEqual If the search is inclusive of values equal to the upper limit
       @param isCaseInsensitive If the search is case insensitive
       */
    public RangeConstraint(String bucketName,
			   String attrTypeName, String attrName,
			   String lowerLimit, boolean lowerEqual,
			   String upperLimit, boolean upperEqual,
			   boolean isCaseInsensitive) {
	// Type 2; a range never sets immediate-only, but the base still writes that flag as 'F'.
	super(attrTypeName, attrName, bucketName, 2,
	      false, isCaseInsensitive);
	this.lowerLimit = lowerLimit;
	this.lowerEqual = lowerEqual;
	this.upperLimit = upperLimit;
	this.upperEqual = upperEqual;
    }
    
    /**
       Construct a RangeConstraint as a copy of a given one
       @param r The RangeConstraint to copy
       */
    public RangeConstraint(RangeConstraint r) {
	super(r);
	lowerLimit = r.lowerLimit;
	lowerEqual = r.lowerEqual;
	upperLimit = r.upperLimit;
	upperEqual = r.upperEqual;
    }

    /**
       Creates a RangeConstraint from the the string stream s
       @param bucketName The bucket name to which the constraint applies
       @param s The String Stream to create the constraint from
      */
    public RangeConstraint(String bucketName, StringStream s)
	throws RepresentationException
    {
	super(bucketName, 2, s);
	// Reads the lower limit, then the upper limit, then the two flag characters with no separator,
	// matching writeToBuffer.
	lowerLimit = Packer.convertFromPacked(s.readDelimitedString(','));
	upperLimit = Packer.convertFromPacked(s.readDelimitedString(','));
	// Unlike other flags in this package, anything but 'T' or 'F' is rejected with
	// RepresentationException.
	lowerEqual = makeBoolean(s.readCharacter());
	upperEqual = makeBoolean(s.readCharacter());
    }
    /**
     * Returns a char, 'T' or 'F', the form makeBoolean accepts back.
     */
    private char boolToString(boolean bool) {
      return bool ? 'T' : 'F';
    }

    /**
       Add the character representation of this constraint to a buffer.
	 */
    public void writeToBuffer(StringBuffer sb) {
	super.writeToBuffer(sb);
	sb.append(Packer.convertToPacked(lowerLimit));
	sb.append(',');
	sb.append(Packer.convertToPacked(upperLimit));
	sb.append(',');
	// e.g. inclusive lower and exclusive upper append TF after the upper limit's comma.
	sb.append(boolToString(lowerEqual));
	sb.append(boolToString(upperEqual));
    }

    private static boolean makeBoolean(char x) throws RepresentationException
    {
      if (x == 'T') {
	return true;
	} else if (x == 'F') {
	  return false;
	} else {
	  throw new RepresentationException("Bad boolean");
	}
    }
    
    /**
     * Return the lower limit of the range constraint
     * @return The lower limit
     */
    public String getLowerLimit() {
	return lowerLimit;
    }   

    /**
     * Return whether the lower limit of the range constraint is inclusive
     * @return True if the lower limit is included
     */
    public boolean getLowerLimitEqual() {
	return lowerEqual;
    }

    /**
     * Return the upper limit of the range constraint
     * @return The upper limit
     */
    public String getUpperLimit() {
	return upperLimit;
    }
    
    /**
     * Return whether the upper limit of the range constraint is inclusive
     * @return True if the upper limit is included
     */
    public boolean getUpperLimitEqual() {
	return upperEqual;
    }

    /**
     * Returns whether both limits of this range constraint are empty
     * @return true if it is a null test
     */
    public boolean isNullConstraint() {
      // True only when both limits are empty strings; a null limit throws NullPointerException
      // here.
      return getLowerLimit().length() == 0 && getUpperLimit().length() == 0;
    }
}
