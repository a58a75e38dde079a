package com.zalralix.gator.common;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Provides means to keep list of relationship items.
 * You can use this to keep a list of child items associated 
 * with a parent item.
 */
public class NewRelationshipItem implements Serializable {
	private static final long serialVersionUID = 6626562174523484945L;

	/**
	 * Equality and hashCode use only assetType and assetID, and confidence is ignored. A null type
	 * or ID throws NullPointerException from hashCode.
	 */
	public class NewRelationship implements Serializable {
		private String assetType;
		private String assetID;
		private double confidence;

		public NewRelationship(String assetType, String assetID, double confidence) {
			this.assetType = assetType;
			this.assetID = assetID;
			this.confidence = confidence;
		}
		public int hashCode() {
			// The sum may overflow and wrap, which is harmless for a hash code.
			int rval = assetType.hashCode()+assetID.hashCode();
			return rval;
		}
		public boolean equals(Object o) {
			if (!(o instanceof NewRelationship)) {
				return false;
			}
			NewRelationship nr=(NewRelationship)o;
			if (!assetType.equals(nr.assetType)) {
				return false;
			}
			if (!assetID.equals(nr.assetID)) {
				return false;
			}
			return true;
		}
		public String getAssetType() {
			return assetType;
		}
		public String getAssetID() {
			return assetID;
		}
		public double getConfidence() {
			return confidence;
		}
	}

	private Hashtable hashtable = new Hashtable();
	private String relID;
	private String filter;

	/**
	 * Creates a NewRelationshipItem object with no items in it.
	 * @param filter the name of the filter asset or null
	 * @param relID the relationship name
	 */
	public NewRelationshipItem(String filter, String relID) {
		this.relID = relID;
		this.filter = filter;

	}

	/**
	 * Associates an item with this relationship.
	 * @param assetType the child asset's type
	 * @param assetID the child asset's ID
	 * @param confidence the child asset's confidence level (0.0 to 1.0)
	 */
	public void add(String assetType, String assetID, double confidence) {
		NewRelationship nr=new NewRelationship(assetType,assetID,confidence);
		// The key and value are the same object. Adding a type and ID pair that already exists
		// replaces the entry, so its confidence becomes the new value.
		hashtable.put(nr,nr);
	}

	/**
	 * Disassociates an item with this relationship.
	 * @param assetType the child asset's type
	 * @param assetID the child asset's ID
	 */
	public void delete(String assetType, String assetID) {
		// The confidence is irrelevant here because equals ignores it.
		NewRelationship nr = new NewRelationship(assetType, assetID, 0.0);
		hashtable.remove(nr);
	}

	/**
	 * Returns the number of items associated with this item.
	 * @return the number of associated items
	 */
	public int getCount() {
		return hashtable.size();
	}

	/**
	 * Fills a RelationshipList with the items associated with this item
	 * and the given relationship.
	 * @param tsl the RelationshipList to fill in
	 * @param startIndex the starting row in the RelationshipList
	 * @return the starting index of any future items to fill in
	 */
	public int get(RelationshipList tsl, int startIndex) {
		Enumeration e = hashtable.elements();
		while (e.hasMoreElements()) {
			NewRelationship x = (NewRelationship) e.nextElement();
			// Rows are written from startIndex upward, so the list needs getCount() free rows from
			// there.
			tsl.setRow(startIndex++, relID, x.getAssetType(), x.getAssetID(), x.getConfidence());
		}
		return startIndex;
	}

	
	/**
	 * Fills in a DerivedRelationshipList with this item's children
	 * and returns the updated index.
	 * @param i the starting index to use in the list
	 * @param tsl the list to fill in
	 * @param relid the name of the relationship whose child items to add
	 * @param filter name of the filter asset whose child item is in the tsl item or null
	 * @return the new starting index
	 */
	public int fillList(int i, DerivedRelationshipList tsl, String relid, String filter) {
		Enumeration e = hashtable.elements();
		while (e.hasMoreElements()) {
			NewRelationship x = (NewRelationship) e.nextElement();
			// The relationship name written is this item's relID field, and the filter is the one
			// passed in.
			tsl.setRow(i++, filter, relID, x.getAssetType(), x.getAssetID(), x.getConfidence());
		}
		return i;
	}

	/**
	 * Returns the number of DerivedRelationshipList rows 
	 * that should be added to the list.
	 * @return the number of filled in items
	 */
	public int countList() {
		// This must equal the number of rows fillList writes, because callers size lists with it.
		return hashtable.size();
	}

	/**
	 * Removes all the stored relationship items.
	 */
	public void clear() {
		hashtable.clear();
	}

}
