package com.zalralix.gator.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Provides means to keep list of relationship items.
 * You can use this to keep a list of child items associated 
 * with a parent item.
 */
public class NewRelationshipItemC implements Serializable {
    private static final long serialVersionUID = -543832402240726828L;

    //data kept by the class
	protected Hashtable hashtable = new Hashtable();
	protected String relID;
	protected String filter;

	//used to marshall data
	protected final static int VERSION = 1;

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
		/**
		 * Layout per entry: type, ID, then confidence as a double. The stream constructor and
		 * readObject must read the same order.
		 */
		public void writeObject(ObjectOutputStream os) throws IOException {
			os.writeObject(assetType);
			os.writeObject(assetID);
			os.writeDouble(confidence);
		}
		public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
			assetType = (String) is.readObject();
			assetID = (String) is.readObject();
			confidence = is.readDouble();			
		}
		/**
		 * Reads one entry in the order writeObject writes it.
		 */
		public NewRelationship(ObjectInputStream is) throws IOException, ClassNotFoundException {
			assetType = (String) is.readObject();
			assetID = (String) is.readObject();
			confidence = is.readDouble();			
		}
		public int hashCode() {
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

	/**
	 * Creates a NewRelationshipItemC object with no items in it.
	 * @param filter the name of the filter asset or null
	 * @param relID the relationship name
	 */
	public NewRelationshipItemC(
		String filter, 
		String relID) {

		this.relID = relID;
		this.filter = filter;
	}

	/**
	 * Creates a NewRelationshipItemC from data in a stream
	 * @param is the stream to read from
	 * @exception java.io.IOException reports problems related to the stream
	 * @exception java.lang.ClassNotFoundException reports problems interpreting the stream
	 */
	public NewRelationshipItemC(ObjectInputStream is) throws IOException, ClassNotFoundException {
		// Layout: version, relID, filter, an int count, then count entries. Only VERSION 1 is
		// accepted.
		int version = is.readInt();
		if (version != VERSION) {
			throw new IOException("Bad version for " + getClass().getName());
		}
		relID = (String) is.readObject();
		filter = (String) is.readObject();
		int count = is.readInt();
		while (count-- > 0) {
			NewRelationship nr=new NewRelationship(is);
			// Entries with the same type and ID collapse to one, and the later one read wins.
			hashtable.put(nr, nr);
		}
	}

	/**
	 * Overwrites current relationship item data from a stream
	 * @param is the stream to read from
	 * @exception java.io.IOException reports problems related to the stream
	 * @exception java.lang.ClassNotFoundException reports problems interpreting the stream
	 */
	public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
		// relID and filter are replaced, and hashtable is cleared so only entries from the
		// stream remain.
		int version = is.readInt();
		if (version != VERSION) {
			throw new IOException("Bad version for " + getClass().getName());
		}
		relID = (String) is.readObject();
		filter = (String) is.readObject();
		int count = is.readInt();
		hashtable.clear();
		while (count-- > 0) {
			NewRelationship nr = new NewRelationship(is);
			hashtable.put(nr, nr);
		}
	}

	/**
	 * Writes a relationship item's data out to an output stream
	 * @param os the stream to write to
	 * @exception java.io.IOException reports problems writing to the stream
	 */
	public void writeObject(ObjectOutputStream os) throws IOException {
		os.writeInt(VERSION);
		os.writeObject(relID);
		os.writeObject(filter);
		// The count written here must equal the number of entries written after it, so the table
		// must not change during the write.
		os.writeInt(hashtable.size());
		Enumeration enoom = hashtable.elements();
		while (enoom.hasMoreElements()) {
			NewRelationship nr = (NewRelationship) enoom.nextElement();
			// Entries are written field by field, not as objects, so they can only be read back
			// through NewRelationship(ObjectInputStream).
			nr.writeObject(os);
		}
	}

	/**
	 * Returns the relationship name.
	 * @return the relationship name
	 */
	public String getRelID() {
		return relID;
	}

	/**
	 * Returns the filter asset name
	 * @return the filter asset name or null
	 */
	public String getFilterID() {
		return filter;
	}

	/**
	 * Associates an item with this relationship.
	 * @param assetType the child asset's type
	 * @param assetID the child asset's ID
	 * @param confidence the child asset's confidence level (0.0 to 1.0)
	 */
	public void add(String assetType, String assetID, double confidence) {
		NewRelationship nr=new NewRelationship(assetType,assetID,confidence);
		// Adding a type and ID pair that already exists replaces the entry, so its confidence
		// becomes the new value.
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
	public int fillList(
		int i,
		DerivedRelationshipList tsl,
		String relid,
		String filter) {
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
