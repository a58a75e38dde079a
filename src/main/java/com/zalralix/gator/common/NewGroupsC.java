package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.AssetList;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Provides means to keep list of group items.
 * You can use this to keep a list of group items associated 
 * with a particular parent item.
 */
public class NewGroupsC implements Serializable {
	private static final long serialVersionUID = -3517172033456312656L;

	//group tables used inside the class
	protected Hashtable groupHash = new Hashtable();
	/**
	 * Maps a filter ID to its own table of group ID to NewGroupItem. Items with no filter live in
	 * groupHash instead, and getDerivedHash picks between the two.
	 */
	protected Hashtable derivedGroupHash = new Hashtable();

	//various strings
	protected final static String ASSETID = "assetid";
	protected final static String DERIVED = "derived";

	//used to marshall data
	protected final static int VERSION = 1;

	/**
	 * Creates a NewGroupsC object with no elements in it.
	 */
	public NewGroupsC() {
	}

	/**
	 * Fills this NewGroupsC object with data read from an input stream.
	 * @param is the input stream
	 * @exception java.io.IOException reports problems reading from the stream
	 * @exception java.lang.ClassNotFoundException reports problems interpreting data 
	 */
	public NewGroupsC(ObjectInputStream is) throws IOException, ClassNotFoundException {
		// The stream must start with VERSION (1). Any other value is rejected before anything else
		// is read, so the layout after it can only change together with VERSION.
		int version = is.readInt();
		if (version != VERSION) {
			throw new IOException("Bad version " + getClass().getName());
		}
		//read the regular group hashtable
		groupHash = readHash(is);
		//read the number of derived groups...
		int count = is.readInt();
		// A count of zero or less reads no derived tables.
		while (count-- > 0) {
			// Each derived entry is a filter ID followed by a table in readHash format, the same
			// order writeObject writes them in.
			String filterid = (String) is.readObject();
			Hashtable ht = readHash(is);
			derivedGroupHash.put(filterid, ht);
		}
	}

	/**
	 * Fills this NewGroupsC object with data read from an input stream.
	 * @param is the input stream
	 * @exception java.io.IOException reports problems reading from the stream
	 * @exception java.lang.ClassNotFoundException reports problems interpreting data 
	 */
	public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
		// Being public, this method is not the serialization hook, so callers invoke it directly.
		// groupHash is replaced, but derivedGroupHash is not cleared: filter IDs absent from the
		// stream keep their tables, and a filter ID in the stream replaces its table.
		int version = is.readInt();
		if (version != VERSION) {
			throw new IOException("Bad version " + getClass().getName());
		}
		//read the regular group hashtable
		groupHash = readHash(is);
		//read the number of derived groups...
		int count = is.readInt();
		while (count-- > 0) {
			String filterid = (String) is.readObject();
			Hashtable ht = readHash(is);
			derivedGroupHash.put(filterid, ht);
		}
	}

	/**
	 * Writes this object's data out to a stream
	 * @param os the stream to write to
	 * @exception java.io.IOException reports problems writing the stream
	 */
	public void writeObject(ObjectOutputStream os) throws IOException {
		//write the version
		os.writeInt(VERSION);
		//write the groups
		writeHash(groupHash, os);
		//write the derived groups
		os.writeInt(derivedGroupHash.size());
		// Keys come out in Hashtable order, which is not fixed. Readers rebuild tables by key, so
		// the order does not matter to them.
		Enumeration enoom = derivedGroupHash.keys();
		while (enoom.hasMoreElements()) {
			String filterid = (String) enoom.nextElement();
			os.writeObject(filterid);
			Hashtable ht = (Hashtable) derivedGroupHash.get(filterid);
			//write the group list for the filter
			writeHash(ht, os);
		}
	}

	/**
	 * Reads a list of groups from an input stream into a Hashtable.
	 * @param is the stream to read from
	 * @exception java.io.IOException reports problems reading the stream
	 * @exception java.lang.ClassNotFoundException reports problems interpreting data
	 * @return the resulting hashtable
	 */
	protected static Hashtable readHash(ObjectInputStream is) throws IOException, ClassNotFoundException {
		// Layout: an int count, then that many pairs of String group ID and NewGroupItem. If a
		// group ID repeats, the later pair wins.
		Hashtable rval = new Hashtable();
		int count = is.readInt();
		while (count-- > 0) {
			String groupid = (String) is.readObject();
			NewGroupItem item = (NewGroupItem) is.readObject();
			rval.put(groupid, item);
		}
		return rval;
	}

	/**
	 * Writes a list of groups to an output stream.
	 * @param ht the Hashtable containing the list of groups
	 * @param os the stream to use
	 * @exception java.io.IOException reports problems writing to the stream
	 */
	protected static void writeHash(Hashtable ht, ObjectOutputStream os) throws IOException {
		//write the size of the hashtable
		os.writeInt(ht.size());
		// The size written above must equal the number of pairs written here, so the table must
		// not change during the write.
		Enumeration enoom = ht.keys();
		while (enoom.hasMoreElements()) {
			String groupid = (String) enoom.nextElement();
			os.writeObject(groupid);
			NewGroupItem item = (NewGroupItem) ht.get(groupid);
			os.writeObject(item);
		}
	}
	
	/**
	 * Fills this NewGroupsC object with data copied from a NewGroups object.
	 * @param olditem the item to copy
	 */
	public NewGroupsC(NewGroups olditem) {
		// Rows are visited from 1 until moveToRow returns false. An empty list copies nothing.
		IList x = olditem.getTotal();
		try {
			for (int i = 0; x.moveToRow(3, i + 1); i++) {
				String groupid = x.getValue(ASSETID);
				String derived = x.getValue(DERIVED);
				// An empty derived value counts as no filter, so the item goes into groupHash
				// rather than into a derived table.
				if (derived != null && derived.length() == 0) {
					derived = null;
				}
				// The item's filter is the derived value, so each item matches the table it is
				// stored in.
				getDerivedHash(derived).put(groupid, new NewGroupItem(derived, groupid));
			}
		} catch (NoSuchFieldException ignore) {
		}
	}

	/**
	 * Fills this NewGroupsC object with data copied from a Groups object.
	 * @param olditem the Groups object to copy
	 */
	public NewGroupsC(Groups olditem) {
		// A Groups list has no derived column, so every item goes into groupHash with a null
		// filter.
		IList x = olditem.getIDs();
		try {
			for (int i = 0; x.moveToRow(3, i + 1); i++) {
				String groupid = x.getValue(ASSETID);
				groupHash.put(groupid,new NewGroupItem(null, groupid));
			}
		} catch (NoSuchFieldException ignore) {
		}
	}



	//Extended API

	/**
	 * Copies the data from a group into a Hashtable.
	 * This method is used as part of a fixdata, to replicate data between sites.
	 * @param ics contains the current asset state
	 * @param newHash the Hashtable to copy to
	 * @param oldHash the Hashtable to copy from
	 * @param groupType name of the Group asset type
	 * @param filterType name of the Filter asset type
	 * @param replicate contains the IDs of assets being copied (<code>shouldReplicateAssetID</code>)
	 * 		and assets passed by reference (<code>shouldShareAsset</code>)
	 * @throws AssetException reports problems loading assets or 
	 * 		an asset being copied by reference does not exist (IndexSave error)
	 */
	protected static void copyGroups(
		ICS ics,
		Hashtable newHash,
		Hashtable oldHash,
		String groupType,
		String filterType,
		IReplicate replicate)
		throws com.zalralix.basic.interfaces.AssetException {
		// The old table is left unchanged. Only values are read, and the old keys are not used.
		Enumeration enoom = oldHash.elements();
		while (enoom.hasMoreElements()) {
			NewGroupItem item = (NewGroupItem) enoom.nextElement();
			NewGroupItem newItem =
				new NewGroupItem(
					ComplexAsset.mapAssetID(filterType, item.getFilter(), replicate),
					ComplexAsset.mapAssetID(groupType, item.getID(), replicate));
			// The new key is the mapped group ID. Two source items that map to the same ID end up
			// as one entry, and the last one enumerated wins.
			newHash.put(newItem.getID(), newItem);
		}
	}

	/**
	 * Checks that each parent and group asset passed by reference in a
	 * Hashtable of groups exists.
	 * This method is used as part of a fixdata, to replicate data between sites.
	 * @param ics contains the current asset state
	 * @param newHash the Hashtable to check
	 * @param groupType name of the Group asset type
	 * @param filterType name of the Filter asset type
	 * @param replicate contains the IDs of assets being copied (<code>shouldReplicateAssetID</code>)
	 * 		and assets passed by reference (<code>shouldShareAsset</code>)
	 * @throws AssetException reports problems loading assets or 
	 * 		an asset being copied by reference does not exist (IndexSave error)
	 */
	protected static void shareGroups(ICS ics, Hashtable newHash, String groupType, String filterType, IReplicate replicate)
		throws AssetException {
			Enumeration enoom=newHash.elements();
			while (enoom.hasMoreElements()) {
				NewGroupItem item = (NewGroupItem) enoom.nextElement();
				ComplexAsset.checkAssetRef(ics, filterType, item.getFilter(), replicate);						
				ComplexAsset.checkAssetRef(ics, groupType, item.getID(), replicate);						
			}
	}

	/**
	 * Copies data from NewGroupsC object to this one.
	 * This method is used as part of a fixdata, to replicate data between sites.
	 * @param ics contains the current asset state
	 * @param src the NewGroupsC object to copy
	 * @param groupType name of the Group asset type
	 * @param filterType name of the Filter asset type
	 * @param replicate contains the IDs of assets being copied (<code>shouldReplicateAssetID</code>)
	 * 		and assets passed by reference (<code>shouldShareAsset</code>)
	 * @throws AssetException reports problems loading assets or 
	 * 		an asset being copied by reference does not exist (IndexSave error)
	 */
	public void copyFixData(
		ICS ics,
		NewGroupsC src,
		String groupType,
		String filterType,
		IReplicate replicate)
		throws AssetException {
		//clear the hash
		groupHash.clear();
		// Both tables are emptied first, so the result holds only what comes from src.
		derivedGroupHash.clear();
		//now put stuff from src in...
		copyGroups(ics, groupHash, src.groupHash, groupType, filterType, replicate);
		//next do the derived items
		Enumeration enoom = src.derivedGroupHash.keys();
		while (enoom.hasMoreElements()) {
			String filterID = (String) enoom.nextElement();
			Hashtable hash = (Hashtable) src.derivedGroupHash.get(filterID);
			// The table key is the mapped filter ID, matching the items' mapped filter and group
			// IDs. getDerivedHash creates the table.
			Hashtable newHash = getDerivedHash(ComplexAsset.mapAssetID(filterType, filterID, replicate));
			copyGroups(ics, newHash, hash, groupType, filterType, replicate);
		}
	}

	/**
	 * Checks that each parent and group asset passed by reference in this
	 * list of groups exists.
	 * This method is used as part of a fixdata, to replicate data between sites.
	 * @param ics contains the current asset state
	 * @param groupType name of the Group asset type
	 * @param filterType name of the Filter asset type
	 * @param replicate contains the IDs of assets being copied (<code>shouldReplicateAssetID</code>)
	 * 		and assets passed by reference (<code>shouldShareAsset</code>)
	 * @throws AssetException reports problems loading assets or 
	 * 		an asset being copied by reference does not exist (IndexSave error)
	 */
	public void shareFixData(ICS ics, String groupType, String filterType, IReplicate replicate)
		throws AssetException {
			//first do the base items
			shareGroups(ics, groupHash, groupType, filterType, replicate);			
			//next do the derived items
			Enumeration enoom = derivedGroupHash.keys();
			while (enoom.hasMoreElements()) {
				String filterID = (String) enoom.nextElement();
				// The key already exists, so this returns the existing table and creates none.
				Hashtable newHash = getDerivedHash(filterID);
				shareGroups(ics, newHash, groupType, filterType, replicate);			
			}
	}

	//Protected methods

	/**
	 * Returns a Hashtable used to keep track of group asset IDs
	 * @param filterID name of the Filter asset or null
	 * @return the group Hashtable
	 */
	protected Hashtable getDerivedHash(String filterID) {
		// A null filterID selects groupHash. Any other ID gets a table, and an empty one is
		// created and stored if absent. So read calls such as get, getIDs and clearall with an
		// unknown filter also add an empty derived table, which writeObject and getTotal then
		// include.
		if (filterID == null) {
			return groupHash;
		}
		Hashtable x = (Hashtable) derivedGroupHash.get(filterID);
		if (x == null) {
			x = new Hashtable();
			derivedGroupHash.put(filterID, x);
		}
		return x;
	}

	//Public methods

	/**
	 * Associates a group asset with a filter asset.
	 * @param filterID name of the filter asset or null
	 * @param id name of the group asset
	 */
	public void addID(String filterID, String id) {
		// Adding an ID that is already present does nothing, and the existing item is kept.
		Hashtable ht = getDerivedHash(filterID);
		NewGroupItem item = (NewGroupItem) ht.get(id);
		if (item == null) {
			item = new NewGroupItem(filterID, id);
			ht.put(id, item);
		}
	}

	/**
	 * Returns an list of group assets associated with a
	 * particular filter asset.
	 * @param filterID name of the filter asset or null
	 * @return list of group assets
	 */
	public IList getIDs(String filterID) {
		Hashtable ht = getDerivedHash(filterID);
		// The list is sized to exactly the table size, and rows are filled from 0 upward in key
		// order.
		AssetList gl = new AssetList(ht.size());
		Enumeration e = ht.keys();
		int i=0;
		while (e.hasMoreElements()) {
			String groupid=(String)e.nextElement();
			gl.setRow(i,groupid);
			i++;
		}
		return gl;
	}

	/**
	 * Fills a DoubleStringList with the group IDs in a
	 * collection.
	 * @param count the starting index in the list
	 * @param dsl the list to fill in
	 * @param groupHash the list of group items (Parent-item/group pairs) 
	 * @param filter name of the filter asset whose child is the group in the item or null
	 * @return the new starting location in the list
	 */
	protected int fillList(int count, DoubleStringList dsl, Hashtable groupHash, String filter) {
		// The groupHash parameter hides the field of the same name. Rows are written from count
		// upward, so dsl must have room for every key.
		Enumeration e = groupHash.keys();
		while (e.hasMoreElements()) {
			String groupID = (String) e.nextElement();
			dsl.setRow(count++, groupID, filter);
		}
		return count;
	}

	/**
	 * Returns a list of all the group items.
	 * @return all the filled in group items
	 */
	public IList getTotal() {
		// Rows are counted before the list is built, so the DoubleStringList has exactly as many
		// rows as fillList writes.
		int count = 0;
		//count the number of base items
		count = groupHash.size();
		//count the number of derived items
		Enumeration e = derivedGroupHash.elements();
		while (e.hasMoreElements()) {
			Hashtable ht = (Hashtable) e.nextElement();
			count += ht.size();
		}
		//create the list
		DoubleStringList dsl = new DoubleStringList(count, ASSETID, DERIVED);
		//fill in the base items
		count = 0;
		// Base items take the first rows, with a null derived value. Each filter's items follow,
		// carrying that filter ID.
		count = fillList(count, dsl, groupHash, null);
		//fill in the derived items
		e = derivedGroupHash.keys();
		while (e.hasMoreElements()) {
			String filterID = (String) e.nextElement();
			Hashtable ht = (Hashtable) derivedGroupHash.get(filterID);
			count = fillList(count, dsl, ht, filterID);
		}
		return dsl;
	}

	/**
	 * Removes all stored Group asset items associated with a
	 * Filter asset item.
	 * @param filterID the name of the filter asset or null
	 */
	public void clearall(String filterID) {
		// A null filterID clears only groupHash. Any other ID empties its table and keeps the key,
		// creating an empty table if the key was absent.
		getDerivedHash(filterID).clear();
	}

	/**
	 * Removes all stored Group asset items associated with Filter
	 * assets, but keeps the Group asset items in the content dimension.
	 */
	public void clearDerived() {
		// groupHash is left untouched.
		derivedGroupHash.clear();
	}

	/**
	 * Checks whether a Group asset item associated with a Filter asset item exists.
	 * @param filterID the name of the Filter asset item or null
	 * @param id the name of the Group asset item
	 * @return true if the Group asset item exists, false otherwise
	 */
	public boolean get(String filterID, String id) {
		// An unknown filterID still leaves an empty table behind, as getDerivedHash does.
		NewGroupItem gi = (NewGroupItem) getDerivedHash(filterID).get(id);
		if (gi != null) {
			return true;
		}
		return false;
	}

	/**
	 * Removes a Group asset item associated with a Filter asset item.
	 * @param filterID the name of the Filter asset item or null
	 * @param id the name of the Group asset item
	 */
	public void deleteID(String filterID, String id) {
		getDerivedHash(filterID).remove(id);
	}

}
