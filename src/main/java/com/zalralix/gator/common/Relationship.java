package com.zalralix.gator.common;

import java.io.Serializable;

public class Relationship implements Serializable
{

private static final long serialVersionUID = 6172477573766262381L;

// Members
private String			assetType;			// --- Asset type associated with this relationship
private String			assetID;			// --- asset ID
private double			confidence;			// --- confidence value
/**
 * Links to the following entry of the owning RelationshipItem's list. null marks the end.
 */
private Relationship	next;

//		Relationship(): Constructor
//			PARMS:
//				assetType	-	type of the recommended asset
//				assetID		-	ID of the recommended asset
//				confidence	-	confidence of this relationship
				
public Relationship(String assetType, String assetID, double confidence)
	{
	this.assetType = assetType;
	this.assetID = assetID;
	this.confidence = confidence;
	next = null;
	}

//		setNext () - Set the next list item
//			parms:
//				r	-	reference to the next list element
				
public void setNext(Relationship r)
	{
	next = r;
	}

public Relationship getNext()
	{
	return(next);
	}
	
/**
 * Overloads rather than overrides Object.equals. String.compareTo throws on a null argument, so a
 * null type or ID, passed or stored, fails here.
 */
public boolean equals(String assetType, String assetID)	// -- Return true if the asset type & asset ID are the same
	{
	return(this.assetType.compareTo(assetType) == 0 && this.assetID.compareTo(assetID) == 0);
	}

public String getAssetType() { return(assetType); }
public String getAssetID() { return(assetID); }
public double getConfidence() { return confidence; }
}
