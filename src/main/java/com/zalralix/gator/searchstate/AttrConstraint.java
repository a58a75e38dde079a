package com.zalralix.gator.searchstate;

import com.zalralix.gator.common.Packer;
import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.IAttrConstraint;
import com.zalralix.gator.interfaces.RepresentationException;

/**
 * Class AttrConstraint represents A condition by which a search result's
 * parent asset must meet in order to be included
 */
public class AttrConstraint extends Constraint implements IAttrConstraint {
    /**
     * the attribute type name of the asset to which the constraint applies
     */
    protected String attrTypeName;

    /**
     * the name of the attribute in the asset to which the constraint applies
     */
    protected String attrName;

    /**
     * The ID number of the attribute
     */
    protected String attrID;

    /**
       Construct an asset attribute constraint with the specified attribute type,
       attribute name and bucket.
       @param attrTypeName Attribute type
       @param attrName Attribute name
       @param bucketName Bucket which contains the asset and attribute
       @param cType Constraint type
    */
    public AttrConstraint(String attrTypeName, String attrName,
			  String bucketName, int cType) {
	super(bucketName, cType);
	this.attrTypeName = attrTypeName;
	this.attrName = attrName;
	// The ID is never part of the string form; only setAttributeID or the copy constructor gives
	// it a value.
	this.attrID = null;
    }

    /**
       Construct the base of an AttrConstraint from a StringStream beginning at a
       constraint of the indicated type.
       */
    public AttrConstraint(String bucketName,
			   int cType,
			   StringStream ss)
	throws RepresentationException
    {	    
	// Reads the attribute type name and then the attribute name, matching writeToBuffer; the ID
	// always starts null here.
	super(bucketName, cType);
	attrTypeName =
	    Packer.convertFromPacked(ss.readDelimitedString(','));
	attrName =
	    Packer.convertFromPacked(ss.readDelimitedString(','));
	attrID = null;
    }
	    
    /**
       Most subclasses should override this function and combine it with
       a call to this super function.
       Add the character representation of this constraint to a buffer.
       */
    public void writeToBuffer(StringBuffer s) {
	// Each field ends with a comma so subclasses can append their own fields directly; e.g. type
	// T, name N writes T,N,
	s.append(Packer.convertToPacked(String.valueOf(attrTypeName)));
	s.append(',');
	s.append(Packer.convertToPacked(String.valueOf(attrName)));
	s.append(',');
    }

    /**
     * Make a duplicate of the AttrConstraint
     * @param s AttrConstraint to duplicate
     */
    public AttrConstraint(AttrConstraint s) {
	super(s);
	attrTypeName = s.attrTypeName;
	attrName = s.attrName;
	// A copy keeps the attribute ID, which a write and re-read would not.
	attrID = s.attrID;
    }

    /**
     * Get the attribute type name of the constraint
     * @return A String containing the attribute type name
     */
    public String getAttributeTypeName() {
	return attrTypeName;
    }

    /**
     * Get the attribute name of the constraint
     * @return A String containing the attribute name
     */
    public String getAttributeName() {
	return attrName;
    }

    /**
     * Set the attribute id of the constraint
     * @param id A String containing the attribute id
     */
    public void setAttributeID(String id) {
	// The ID is not written by writeToBuffer, so a constraint rebuilt from its string form has no
	// ID.
	attrID = id;
    }

    /**
     * Get the attribute id of the constraint
     * @return a String containing the attribute id
     */
    public String getAttributeID() {
	return attrID;
    }
}
