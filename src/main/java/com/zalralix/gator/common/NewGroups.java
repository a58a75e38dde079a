package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.AssetList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A data object that keeps track of the parent groups a given asset belongs to.
 */
public class NewGroups implements Serializable
{
	private static final long serialVersionUID = 7799544333496559168L;
	/**
	 * Unfiltered parent groups keyed by group id. The values are NewGroupItem.
	 */
	private Hashtable groupHash = new Hashtable();
	/**
	 * Filter id mapped to a table of that filter's parent groups.
	 */
	private Hashtable derivedGroupHash = new Hashtable();
	
	/** constant used in IList as key in data column */
	private final static String ASSETID = "assetid";
	
	/** constant used in IList as key in filter data column */
    private static final String	DERIVED	= "derived";

	public NewGroups() {}

	public NewGroups(Groups olditem)
	{
		IList x = olditem.getIDs();
		try {
			// Rows are 1-based. A missing column stops the copy and keeps the groups already
			// added.
			for(int i=0;x.moveToRow(3,i+1);i++) {
				String groupid = x.getValue(ASSETID);
				groupHash.put(groupid,new NewGroupItem(null,groupid));
			}
		} catch (NoSuchFieldException ugh) {}
	}

	/** get the hash for a filter id
	*/
		private Hashtable getDerivedHash(String filterID)
		{
			// Null means the unfiltered table. Any other filter gets its table created on first
			// use, even by get and deleteID.
			if(filterID==null) return groupHash;
			Hashtable x = (Hashtable) derivedGroupHash.get(filterID);
			if(x==null) {
				x = new Hashtable();
				derivedGroupHash.put(filterID,x);
			}
			return x;
		}

	/** add a group parent id
     * @param filterID the name of the filter, or null
     * @param id the id of the group (parent) asset
	*/
	public void addID(String filterID, String id) {
		Hashtable ht = getDerivedHash(filterID);
		// Adding an id that is already present keeps the existing item.
		NewGroupItem item = (NewGroupItem) ht.get(id);
		if(item==null) {
			item  = new NewGroupItem(filterID,id);
			ht.put(id,item);
		}
	}

	/** get a list of the group parents ids
	 * @return an IList of the parent ids
	*/
	public IList getIDs(String filterID) {
		Hashtable ht = getDerivedHash(filterID);
		AssetList gl = new AssetList(ht.size());
		Enumeration e = ht.keys();
		int i = 0;
		while(e.hasMoreElements()) {
			String groupid = (String) e.nextElement();
			gl.setRow(i,groupid);
			i++;
		}
		return gl;
	}
	
	private int fillList(int count, DoubleStringList dsl, Hashtable groupHash,String filter)
	{
		Enumeration e = groupHash.keys();
		while(e.hasMoreElements()) {
			String groupID = (String) e.nextElement();
			dsl.setRow(count++,groupID,filter);
		}
		return count;		
	}
	
	/**
	 * The total is counted first to size the list, then filled in the same order. Unfiltered rows
	 * carry a null derived value.
	 */
	public IList getTotal()
	{
		int count = 0;
		count = groupHash.size();
		Enumeration e = derivedGroupHash.elements();
		while(e.hasMoreElements()) {
			Hashtable ht = (Hashtable) e.nextElement();
			count += ht.size();
		}
		DoubleStringList dsl = new DoubleStringList(count,ASSETID,DERIVED);
		count = 0;
		count = fillList(count,dsl,groupHash,null);
		e = derivedGroupHash.keys();
		while(e.hasMoreElements()) {
			String filterID = (String) e.nextElement();
			Hashtable ht = (Hashtable) derivedGroupHash.get(filterID);
			count = fillList(count,dsl,ht,filterID);
		}
		return dsl;
	}
	
	/** clear parent ids */
	public void clearall(String filterID) { getDerivedHash(filterID).clear(); }
	
	public void clearDerived() 
	{ 
		derivedGroupHash.clear();
	}

	/** get a specific id
	 * @param id the id of the parent
	 * @return true if it exists, else false
	*/
	public boolean get(String filterID, String id) {
		// Only tests presence.
		NewGroupItem gi = (NewGroupItem) getDerivedHash(filterID).get(id);
		if (gi != null) { return true; }
		return false;
	}

	/** delete a specific id
	*/
	public void deleteID(String filterID, String id) {
		getDerivedHash(filterID).remove(id);
	}
}
