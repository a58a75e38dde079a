package com.zalralix.gator.searchstate;

import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.IAttrSQLConstraint;
import com.zalralix.gator.interfaces.RepresentationException;

/**
Representation of a general SQL-like attribute constraint.
*/
public class AttrSQLConstraint extends AttrConstraint  implements IAttrSQLConstraint {
    /**
     * should the search only return immediate children
     */
    protected boolean immediateOnly;
    /**
     * should the search be case insensitive
     */
    protected boolean isCaseInsensitive;
    
    /**
       Construct an AttrSQLConstraint with the given attribute type, attribute
       name, bucket name and constraint type.
       @param attrTypeName the attribute type name to which the constraint applies
       @param attrName the attribute name to which the constraint applies
       @param bucketName the bucket name to which the constraint applies
       @param cType the constraint type
       @param immediateOnly true if the test is for only immediate children
       @param isCaseInsensitive true if the comparison of attribute to value is
              to be case insensitive
       */
    public AttrSQLConstraint(String attrTypeName, String attrName,
				String bucketName, int cType,
				boolean immediateOnly,
				boolean isCaseInsensitive) {
	super(attrTypeName, attrName, bucketName, cType);
	this.immediateOnly = immediateOnly;
	this.isCaseInsensitive = isCaseInsensitive;
    }
	    
    /**
       Construct an AttrSQLConstraint specific information from a StringStream
       beginning at a constraint of the indicated type.
       */
    public AttrSQLConstraint(String bucketName,
			     int cType,
			     StringStream ss)
	throws RepresentationException
    {	    
	// The base reads the two attribute names; then two flag characters follow with no separator,
	// immediate-only first, then case-insensitive.
	super(bucketName, cType, ss);
	// Any character other than 'T' reads as false, for both flags.
	char x = ss.readCharacter();
	if (x == 'T') {
	    immediateOnly = true;
	} else {
	    immediateOnly = false;
	}
	x = ss.readCharacter();
	if (x == 'T') {
	    isCaseInsensitive = true;
	} else {
	    isCaseInsensitive = false;
	}
    }
    
    /**
     * Add the character representation of this constraint to a buffer.
     * This function overrides AttrConstraint.writeToBuffer() but relies on
     * its functionality.
     */
    public void writeToBuffer(StringBuffer s) {
	super.writeToBuffer(s);
	// Flags are written in the order the stream constructor reads them; e.g. immediate only and
	// case sensitive appends TF.
	s.append((immediateOnly) ? 'T' : 'F');
	s.append((isCaseInsensitive) ? 'T' : 'F');
    }

    /**
     * Make a duplicate of an AttrSQLConstraint object.
     * @param s The AttrSQLConstraint object to duplicate.
     */
    public AttrSQLConstraint(AttrSQLConstraint s) {
	// The base copy keeps the attribute ID and leaves the copy unlinked from any list.
	super(s);
	immediateOnly = s.immediateOnly;
	isCaseInsensitive = s.isCaseInsensitive;
    }

    /**
     * Return whether the attribute constraint should match immediate children
     * @return True if the constraint only matches immediate children
     */
    public boolean getImmediateOnly() {
	return immediateOnly;
    }

    /**
     * Set whether the attribute constraint should match case insensitive
     * @param isInsensitive True if the constraint should match case insensitive
     */
    public void setCaseInsensitive(boolean isInsensitive) {
	// Case sensitivity is the only setting here that can change after construction; immediateOnly
	// has no setter.
	isCaseInsensitive = isInsensitive;
    }
    
    /**
     * Return whether the attribute constraint should match case insensitive
     * @return True if the constraint should match case insensitive
     */
    public boolean getCaseInsensitive() {
	return isCaseInsensitive;
    }

}
