package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One RelationshipItem per relationship ID, created on the first add for that ID.
 */
public class Relationships	implements Serializable
	{

	private static final long serialVersionUID = 5360969917051584397L;
	
	// Members
	private Hashtable	relTable;

//		Relationships()	--	Constructor
	public Relationships()
		{
		relTable = new Hashtable();
		}

//		add()	--	add a value (assetType, assetID, Confidence) to this object
//			PARMS:
//				relID	-	relationship ID to which this value is added
//				assetType	-	the asset type
//				assetID		-	the asset ID
//				confidence	-	the confidence
//
	public void add(String relID, String assetType, String assetID, double confidence)
		{
		RelationshipItem ri = (RelationshipItem)relTable.get(relID);
		if(ri == null)
			{
			ri = new RelationshipItem(relID);
			relTable.put(relID, ri);
			}
		ri.add(assetType, assetID, confidence);
		}
		
//
//		delete()	--	delete an entry
//			PARMS:
//				relID	-	relationship ID from which this value is deleted
//				assetType	-	the asset type
//				assetID		-	the asset ID
//				
	public void delete(String relID, String assetType, String assetID)
		{
		RelationshipItem ri = (RelationshipItem)relTable.get(relID);
		if(ri == null)
			return;
		// Deleting an unknown pair or ID does nothing. An emptied item stays in the table.
		ri.delete(assetType, assetID);	
		}

//
//		clear()		--	delete all entries of this relationship (Format of TWL)
//			PARMS:
//				relID		--	the relationshipItem to delete.
//						-- if relID is NULL, delete all relationshipItems
//
	public void clear(String relID)
		{
		if(relID == null)
			{
			relTable.clear();
			return;
			}
		RelationshipItem ri = (RelationshipItem)relTable.get(relID);
		if(ri == null)
			return;
		// Empties the item but keeps its key. A null relID empties the whole table instead.
		ri.clear();
		}

//
//	get()	--	Get a relationship table in listobj.
//		
//		RETURNS: list containing four columns (RelationshipID, AssetType, AssetID, Confidence)
//
	public IList get(String relID)
		{
		RelationshipItem ri;
		
		if(relID == null)
			{
			Enumeration x = relTable.elements();
			int count = 0;
			// Two passes: the first sums the item counts to size the list, the second fills it.
			// Each item writes from the row after the previous one, so items of 2 and 3 rows fill
			// rows 0–1 and 2–4.
			while(x.hasMoreElements())
				{
				ri = (RelationshipItem)x.nextElement();
				count += ri.getCount();
				}
			// Fill in the threeway list
			x = relTable.elements();
			RelationshipList rval = new RelationshipList(count);
			for(int index = 0; x.hasMoreElements(); )
				{
				ri = (RelationshipItem)x.nextElement();
				ri.get(rval, index);
				index += ri.getCount();
				}
			return rval;
			}
		else
			{
			ri = (RelationshipItem)relTable.get(relID);
			if(ri == null)
				return new RelationshipList(0);
			int count = ri.getCount();
			RelationshipList rval = new RelationshipList(count);
			ri.get(rval, 0);
			return rval;
			}
		}
	}
