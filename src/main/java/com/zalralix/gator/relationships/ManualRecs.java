package com.zalralix.gator.relationships;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.FourColumnStringList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * In-memory representation of contents of a manual recommendation list,
 * grouped by bucket.
 */
public class ManualRecs implements Serializable
{
    private static final long serialVersionUID = 3281100639647612306L;
    
    /**
     * Maps a bucket name to a Hashtable that maps assetID to its ManualRecItem. A null bucket is
     * stored under "".
     */
    private Hashtable hashTable;
    
    public ManualRecs()
    {
        hashTable = new Hashtable();
    }

    /** Returns a table with the columns assettype, assetid, confidence and bucket. */
    public IList getList()
    {
        // Counts all items first so the result table is sized exactly.
        int count = 0;
        for (Enumeration x = hashTable.elements(); x.hasMoreElements(); )
        {
            Hashtable ht = (Hashtable) x.nextElement();
            count += ht.size();
        }
        FourColumnStringList tsl = new FourColumnStringList(count,
            "assettype", "assetid", "confidence",
            "bucket");
            
        int i = 0;
        // Bucket and item order is unspecified.
        for (Enumeration x = hashTable.keys(); x.hasMoreElements();)
        {
        	String bucket = (String)x.nextElement();
        	Hashtable ht = (Hashtable)hashTable.get(bucket);
        	
        	for (Enumeration y = ht.elements(); y.hasMoreElements(); )
           	{
               ManualRecItem mri = (ManualRecItem) y.nextElement();
               tsl.setRow(i++,
                          mri.getAssetType(),
                          mri.getAssetID(),
                          Double.toString(mri.getConfidence()),
                          bucket);
           }
        }

        return tsl;
    }

    /** Replace contents with the assettype, assetid, confidence and bucket
        columns of every row of the list */
    public void readList(IList list) throws NoSuchFieldException,
                                            NumberFormatException
    {
        // Clears the contents first, so a failure partway leaves only the rows read so far.
        int i = 0;
        hashTable.clear();
        while (list.moveToRow(3, i + 1))
        {
            String assetType = list.getValue("assettype");
            String assetID     = list.getValue("assetid");
            double confidence = Double.valueOf(list.getValue(
                "confidence")).doubleValue();
            String bucket = list.getValue("bucket");
            add(assetType, assetID, confidence, bucket);
            i++;
        }
    }

    public void clear()
    {
        hashTable.clear();
    }
    
    /** 
     * Add a manual rec to the named bucket.    If bucket is null, insert into
     * the default bucket: "".
     */
    public void add(String assetType, String assetID, double confidence, String bucket)
    {
        Hashtable ht;
        if (bucket == null) bucket = "";
        ht = (Hashtable)hashTable.get(bucket);
        if (ht == null)
        {
        	ht = new Hashtable();
        	hashTable.put(bucket,ht);
        }
        ManualRecItem mri = new ManualRecItem(assetType, assetID, confidence);
        // Keyed by assetID only: a later add with the same id in the same bucket replaces the
        // earlier item, whatever its type.
        ht.put(assetID, mri);
    }
    
    /** delete a manual rec from the named bucket.   If bucket is null, delete 
     * from the default bucket: "".
     */
    public void delete(String assetType, String assetID, String bucket)
    {
    	Hashtable ht;
		if (bucket == null) bucket = "";
		ht = (Hashtable) hashTable.get(bucket);
		if (ht != null)
		{
			// assetType is not used. A bucket left empty stays in the map and contributes no rows.
			ht.remove (assetID);
		} 
    }
}
