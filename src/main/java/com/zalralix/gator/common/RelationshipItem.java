package com.zalralix.gator.common;

import java.io.Serializable;

//
//		RelationshipItem
//
//		This class represents an array list of (assetType, assetID, Confidence) values,
//		kept as a linked list.

public class RelationshipItem implements Serializable
{

private static final long serialVersionUID = 1488421489980455475L;

// Members
private Relationship	first;			// --- Pointer to first element
private int				count;			// --- Number of array elements
private String			relID;			// --- My relationship ID value

//
//		RelationshipItem()	--	Constructor
//
//			PARMS:
//				relID	- 	relationship ID associated with this list
	
public RelationshipItem(String relID)
	{
	this.first = null;
	this.count = 0;
	this.relID = relID;
	}
	
//
//		add()	--	add a value (assetType, assetID, Confidence) to this Item
//			PARMS:
//				assetType	-	the asset type
//				assetID		-	the asset ID
//				confidence	-	the confidence
						
public void add(String assetType, String assetID, double confidence)
	{
	// Removing first keeps at most one entry per (assetType, assetID) pair, so count matches the
	// list length. Re-adding a pair replaces its confidence and moves it to the head.
	delete(assetType, assetID);		// Delete any value already in the list
	Relationship ri =  new Relationship(assetType, assetID, confidence);
	ri.setNext(first);				// Link at head of list
	first = ri;
			
	count += 1;
	}

public void delete(String assetType, String assetID)
	{
	Relationship lastPtr = null;
	for(Relationship iptr = first; iptr != null; iptr = iptr.getNext())
		{
		if(iptr.equals(assetType, assetID))
			{
			if(lastPtr == null)
				first = iptr.getNext();
			else
				lastPtr.setNext(iptr.getNext());
			
			// Stops after the first match. add() guarantees there is never a second.
			count -= 1;
			return;
			}
		lastPtr = iptr;
		}
	}

//
//		getCount()	--	return the number of rows 
//
public int getCount()
	{
	return(count);
	}
	
//
//		get()		--	return this object as a threewaylist
//			PARMS:
//				tsl	-	an already-established TWL
//				startIndex: index to first position in TWL
public void get(RelationshipList tsl, int startIndex)
	{
	Relationship x;
	
	// Writes rows newest-first from startIndex. The list must hold at least startIndex +
	// getCount() rows.
	for(x = first; x != null; x = x.getNext())
		tsl.setRow(startIndex++, relID, x.getAssetType(), x.getAssetID(), x.getConfidence());
	}
	
//
//		clear()		--	delete all the entries
//
public void clear()
	{
	// Dropping the head releases every node.
	first = null;
	count = 0;
	}

}
