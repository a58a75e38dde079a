package com.zalralix.gator.searchstate;

import com.zalralix.gator.common.Packer;
import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.IAssetConstraint;
import com.zalralix.gator.interfaces.RepresentationException;

/**
Representation of an asset dependency constraint.
*/
public class AssetConstraint extends Constraint implements IAssetConstraint {
    // Asset type name of dependent assets
    protected String assetTypeName;
    // ID of asset on which it is dependent
    protected String assetID;
    // only test for immediate dependency?
    protected boolean immediateOnly;
    
    /**
     * Construct an asset dependency constraint with the specified fields
     *   (used by subclasses)
     */
    public AssetConstraint(String assetTypeName,
			   String assetID,
			   boolean immediateOnly,
			   String bucketName,
			   int cType) {
	super(bucketName, cType);
	this.assetTypeName = assetTypeName;
	this.assetID = assetID;
	this.immediateOnly = immediateOnly;
    }
    
    /**
       Construct an AssetConstraint from a StringStream beginning at a
       constraint of the indicated type.
       */
    public AssetConstraint(String bucketName,
			   int cType,
			   StringStream ss)
	throws RepresentationException
    {	    
	// Reads the fields in the same order writeToBuffer writes them: asset type name, asset ID,
	// then a single flag character.
	super(bucketName, cType);
	assetTypeName =
	    Packer.convertFromPacked(ss.readDelimitedString(','));
	assetID =
	    Packer.convertFromPacked(ss.readDelimitedString(','));
	// Any character other than 'T', including 'F', reads as false; the flag has no separator after
	// it, so whatever follows starts immediately after it.
	char x = ss.readCharacter();
	if (x == 'T') {
	    immediateOnly = true;
	} else {
	    immediateOnly = false;
	}
    }
	    
    /**
     * Most subclasses should override this function and combine it with
     * a call to this super function.
     * Add the character representation of this constraint to a buffer.
     */
    public void writeToBuffer(StringBuffer s) {
	// Layout is type name, comma, asset ID, comma, flag; e.g. type X, ID 12, immediate only writes
	// X,12,T.
	s.append(Packer.convertToPacked(String.valueOf(assetTypeName)));
	s.append(',');
	s.append(Packer.convertToPacked(String.valueOf(assetID)));
	s.append(',');
	s.append((immediateOnly) ? 'T' : 'F');
    }

    /**
     * Duplicate an asset constraint.
     */
    public AssetConstraint(AssetConstraint s) {
	// The base copy sets next to null, so the copy starts unlinked.
	super(s);
	assetTypeName = s.assetTypeName;
	assetID = s.assetID;
	immediateOnly = s.immediateOnly;
    }

    /**
     * Return the asset type name of the asset constraint
     * @return A string which is the asset type name
     */
    public String getAssetTypeName() {
	return assetTypeName;
    }

    /**
     * Return the, possibly null, asset ID of the asset on which the
     * constraint is dependent
     * @return A string which is the asset ID
     */
    public String getAssetID() {
	return assetID;
    }

    /**
     * Return whether this asset constraint is only to test for an immediate
     * dependency
     * @return True if the constraint is only for an immediate dependency
     */
    public boolean getImmediateOnly() {
	return immediateOnly;
    }

    /**
     * Return whether a constraint applied to a bucket will produce an empty result.
     */
    public boolean makesEmptyResult() {
	return false;		// these constraints can never be empty
    }
	
}
