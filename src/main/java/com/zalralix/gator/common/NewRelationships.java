package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Manages the parents and children of relationships.
 */
public class NewRelationships implements Serializable {
	private static final long serialVersionUID = 597182206106261233L;

	//raw hashtable containing all relationships
	private Hashtable relTable = new Hashtable();
	//Hashtable of derived relationships.
	//Use the filter ID to offset a seperate Hashtable of derived relationships.
	private Hashtable derivedRelTable = new Hashtable();

	/**
	 * Creates an empty instance
	 */
	public NewRelationships() {
	}

	/**
	 * Creates an instance containing the data in the specified relationships
	 * @param olditem the instance to copy
	 */
	public NewRelationships(Relationships olditem) {
			// Rows are visited from 1 until moveToRow returns false, and every row goes into the
			// base table with no filter.
			IList items=olditem.get(null);
			try {
				for(int i=0; items.moveToRow(3,i+1);i++) {
					String relid=items.getValue("relationshipid");
					String assettype=items.getValue("assettype");
					String assetid=items.getValue("assetid");
					String confidence=items.getValue("confidence");
					double conf=0.0;
					// A missing or empty confidence becomes 0.0.
					if (confidence != null && confidence.length() > 0) {
						// A malformed number throws NumberFormatException, which ends the copy.
						// Rows added before it are kept.
						conf=Double.valueOf(confidence).doubleValue();	
					}
					add(null,relid,assettype,assetid,conf);
				}
			} catch (NoSuchFieldException e) {		
			} catch (NumberFormatException f) {
			}	

	}

	/**
	 * Returns a Hashtable to be used for parent-child relationship items.
	 * If the Hashtable doesn't exist, then it will be created.
	 * @param filterID the name of the filter asset or null
	 * @return the Hashtable containing parent - child relationships
	 */
	private Hashtable getDerivedHash(String filterID) {
		// A null filterID selects relTable. Any other ID gets a table, and an empty one is created
		// and stored if absent. So delete, clear and get with an unknown filter also add an empty
		// table, which getTotal then walks.
		if (filterID == null) {
			return relTable;
		} else {
			Hashtable ht = (Hashtable) derivedRelTable.get(filterID);
			if (ht == null) {
				ht = new Hashtable();
				derivedRelTable.put(filterID, ht);
			}
			return ht;
		}
	}
	
	/**
	 * Adds a child asset to a particular parent asset along a particular relationship.
	 * @param filterID the name of the filter asset or null
	 * @param relID the name of the relationship
	 * @param assetType the type of the child asset
	 * @param assetID the ID of the child asset
	 * @param confidence the confidence level of the child asset (0 to 1.0)
	 */
	public void add(
		String filterID,
		String relID,
		String assetType,
		String assetID,
		double confidence) {

		Hashtable ht = getDerivedHash(filterID);
		// Each filter holds one NewRelationshipItem per relID, created on the first add.
		NewRelationshipItem ri = (NewRelationshipItem) ht.get(relID);
		if (ri == null) {
			ri = new NewRelationshipItem(filterID, relID);
			ht.put(relID, ri);
		}
		ri.add(assetType, assetID, confidence);
	}

	/**
	 * Removes a child asset from a particular relationship of a parent asset.
	 * @param filterID the name of the filter asset or null
	 * @param relID the ID of the relationship
	 * @param assetType the type of the child asset
	 * @param assetID the ID of the child asset
	 */
	public void delete(String filterID, String relID, String assetType, String assetID) {
		NewRelationshipItem ri =
			(NewRelationshipItem) getDerivedHash(filterID).get(relID);
		if (ri == null) {
			return;
		}
		ri.delete(assetType, assetID);
	}
	
	/**
	 * Removes all child assets from a parent's relationshipship, 
	 * or removes all relationships from a parent.
	 * @param filterID the ID of the filter asset or null
	 * @param relID the ID of the relationship or <code>null</code>
	 */
	public void clear(String filterID, String relID) {
		Hashtable ht = getDerivedHash(filterID);
		// A null relID drops every relationship for the filter. A named one is only emptied, so
		// its item stays with a count of zero.
		if (relID == null) {
			ht.clear();
			return;

		}
		NewRelationshipItem ri = (NewRelationshipItem) ht.get(relID);
		if (ri == null)
			return;
		ri.clear();
	}
	
	/**
	 * Removes all the stored Filter asset items associated with the parent relationships.
	 */
	public void clearDerived() {
		derivedRelTable.clear();
	}

	/**
	 * Fills in a DerivedRelationshipList with NewRelationshipItems and returns the updated index.
	 * @param dl the list to fill in
	 * @param ht the Hashtable containing the relationship items
	 * @param i the starting index in the list
	 * @param filter name of the filter asset or null
	 * @return the updated index in the list
	 */
	private int fillList(DerivedRelationshipList dl, Hashtable ht, int i, String filter) {
		Enumeration e = ht.keys();
		while (e.hasMoreElements()) {
			String relid = (String) e.nextElement();
			NewRelationshipItem ri = (NewRelationshipItem) ht.get(relid);
			i = ri.fillList(i, dl, relid, filter);
		}
		return i;
	}

	/**
	 * Returns the size of a list to contain
	 * all the NewRelationshipItems in the Hashtable.
	 * @param ht the Hashtable containing the relationship items
	 * @return the number of items in a list
	 */
	private int countList(Hashtable ht) {
		// This must count exactly what fillList writes, so that getTotal can size its list.
		int i = 0;
		Enumeration e = ht.keys();
		while (e.hasMoreElements()) {
			String relid = (String) e.nextElement();
			NewRelationshipItem ri = (NewRelationshipItem) ht.get(relid);
			i += ri.countList();
		}
		return i;
	}

	/**
	 * Returns an list of all the DerivedRelationshipItems.
	 * @return the items in the list
	 */
	public IList getTotal() {
		//count the number of items
		int count = 0;
		//count plain relationship items
		count += countList(relTable);
		//next count derived relationship items
		Enumeration e = derivedRelTable.elements(); // returns Hashtables
		while (e.hasMoreElements()) {
			Hashtable ht = (Hashtable) e.nextElement();
			count += countList(ht);
		}
		// The list is sized to the total count. Base relationships fill the first rows with a null
		// filter, and each filter's rows follow.
		DerivedRelationshipList dl=new DerivedRelationshipList(count);
		//now fill in the list
		int i = 0;
		//add general relationship items first...
		i = fillList(dl, relTable, i, null);
		//next fill in derived relationship items
		e = derivedRelTable.keys();
		while (e.hasMoreElements()) {
			String filterID = (String) e.nextElement();
			Hashtable ht = (Hashtable) derivedRelTable.get(filterID);
			i = fillList(dl, ht, i, filterID);
		}
		return dl;
	}

	/**
	 * Returns the list of children from a specified relationship for a
	 * particular parent.
	 * @param filterID the name of the filter asset describing the parent or null
	 * @param relID the name of the relationship the descendents for
	 * @return list of the child assets
	 */
	public IList get(String filterID, String relID) {
		Hashtable ht = getDerivedHash(filterID);
		// A null relID returns the children of every relationship under this filter. The first
		// pass sizes the list and the second pass fills it.
		if (relID == null) {
			Enumeration x = ht.elements();
			int count = 0;
			while (x.hasMoreElements()) {
				NewRelationshipItem ri = (NewRelationshipItem) x.nextElement();
				count += ri.getCount();
			}
			x = ht.elements();
			RelationshipList rval = new RelationshipList(count);
			int index = 0;
			while (x.hasMoreElements()) {
				NewRelationshipItem ri = (NewRelationshipItem) x.nextElement();
				ri.get(rval, index);
				// This advances by getCount, which equals the index that ri.get returns.
				index += ri.getCount();
			}
			return rval;
		} else {
			NewRelationshipItem ri = (NewRelationshipItem) ht.get(relID);
			// An unknown relID gives an empty list rather than null.
			if (ri == null)
				return new RelationshipList(0);
			int count = ri.getCount();
			RelationshipList rval = new RelationshipList(count);
			ri.get(rval, 0);
			return rval;
		}
	}
}
