package com.zalralix.gator.searchstate;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.common.Packer;
import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.IStandardConstraint;
import com.zalralix.gator.interfaces.RepresentationException;

/**
 * Representation of a general SQL-like attribute constraint with a set of values.
 */
public class MatchConstraint extends AttrSQLConstraint  implements IStandardConstraint {
    /**
     * The values of the constraint
     */
    private ValueList valueList;
    
    /**
     * Initialize a match constraint
     */
    public MatchConstraint(int cType,
			   String bucketName,
			   String attrTypeName, String attrName,
			   int attrValueCount, String[] attrValues,
			   boolean immediateOnly,
			   boolean isCaseInsensitive) {
	super(attrTypeName, attrName, bucketName,
	      cType, immediateOnly, isCaseInsensitive);
	// -1 marks a missing list; getAttributeValueCount returns -1 again and writeToBuffer writes
	// '-'.
	if (attrValueCount == -1) {
	    valueList = null;
	} else {
	    valueList = new ValueList(attrValueCount, attrValues);
	}
    }

    /**
     * Duplicate a match constraint
     */
    public MatchConstraint(MatchConstraint c) {
	super(c);
	if (c.valueList == null) {
	    valueList = null;
	} else {
	    // Builds a new ValueList from the source instead of sharing the same object.
	    valueList = new ValueList(c.valueList);
	}
    }

    /**
       Creates a Match Constraint from the StringStream s. After the attribute
       fields comes the value count, or "-" if there is no value list, followed
       by each packed value as a separate comma-delimited token.
       */
    public MatchConstraint(int cType, String bucketName, StringStream s) throws RepresentationException {
	super(bucketName, cType, s);
	String n = s.readDelimitedString(',');
	if (n.equals("-")) {
	    valueList = null;
	} else {
	    // A non-numeric count throws NumberFormatException and a negative one throws when the
	    // array is created, neither as RepresentationException.
	    int valueCount = Integer.valueOf(n).intValue();
	    int i = 0;
	    String[] valueArray = new String[valueCount];
	    while (i < valueCount) {
		valueArray[i++] = Packer.convertFromPacked(s.readDelimitedString(','));
	    }
	    valueList = new ValueList(valueCount, valueArray);
	}
    }

    /**
       Add the character representation of this constraint to a buffer.
	 */
    public void writeToBuffer(StringBuffer sb) {
	super.writeToBuffer(sb);
	if (valueList == null) {
	   // The '-' token is what the reading constructor checks for to restore a missing list.
	   sb.append("-,"); 
	   return;
	}
	String[] values = valueList.getValueArray();
	int count = valueList.getCount();
	// e.g. values a and b append 2,a,b, with each value packed and followed by a comma.
	sb.append(Integer.toString(count));
	sb.append(',');
	if (count >= 0) {
	    for (int i = 0; i < count; i++) {
		sb.append(Packer.convertToPacked(values[i]));
		sb.append(',');
	    }
	}
    }
    
    /**
       Gets the number of values in this constraint.
       @return -1 if there is no value list, otherwise the number of values
       */
    public int getAttributeValueCount() {
	return (valueList == null) ?
	       -1 :
	       valueList.getCount();
    }

    /**
       Returns the value of the attribute as a String.
	 */
    public String getAttributeValue(int index) {
	// Throws NullPointerException when there is no value list; check for a count of -1 first.
	return valueList.getValue(index);
    }

    /**
       Returns the value of the attribute as a String array.
       @returns null if there is no value list
	 */
    public String[] getAttributeValueArray() {
	return (valueList == null) ? null : valueList.getValueArray();
    }

    /**
       Returns the value of the attribute as an IList.
       @returns null if there is no value list
       @see getAttributeValueArray
	 */
    public IList getAttributeValueList() {
	return (valueList == null) ? null : new ValueList(valueList);
    }

  /**
   * Return whether a constraint applied to a bucket will produce an empty result.
   * This is the case when the value list is present but empty.
   */
  public boolean makesEmptyResult() {
    // Only a present but empty list counts; a missing list gives -1 and does not.
    return getAttributeValueCount() == 0;
  }

}
