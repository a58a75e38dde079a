package com.zalralix.gator.relationships;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Basic java data structure to store assettype, assetid tuples
 * and a confidence, grouped by bucket.
 * 
 */
public class ManualRecsC implements Serializable
{
    private static final long serialVersionUID             = 7337245962442359068L;

    /**
     * Maps bucket name to a Hashtable of asset ID to ManualRecItemC. Items are keyed by ID alone,
     * so two types sharing an ID in one bucket keep only the last one added.
     */
    protected Hashtable       hashTable                    = new Hashtable();
    /**
     * Key of the unbucketed items. add(IList), replace, remove and reorder only ever touch this
     * bucket.
     */
    protected static final String EMPTYBUCKET = "";

    /**
     * Written first in every stream. Readers reject any other value with an IOException.
     */
    protected static final int VERSION = 1;

    public ManualRecsC()
    {
    }
    
    /**
     * Stream layout: VERSION, bucket count, then per bucket its name, its item count and each item
     * in ManualRecItemC's own format.
     */
    public ManualRecsC(ObjectInputStream is) throws IOException, ClassNotFoundException {
    	int version = is.readInt();
    	
    	if (version != VERSION) {
    		throw new IOException("Bad version: " + this.getClass().getName());
    	}
    	
    	int count = is.readInt();
    	while (count-- > 0) {
    		String bucket = (String) is.readObject();
    		int count2 = is.readInt();
    		Hashtable ht = new Hashtable();
    		while (count2-- > 0) {
    			ManualRecItemC item = new ManualRecItemC(is);
    			ht.put(item.getAssetID(), item);
    		}
    		hashTable.put(bucket, ht);
    	}
    }
    
    /**
     * Reads the same layout as the stream constructor. Entries are added to what the table already
     * holds, and a bucket name that is read again replaces that bucket's table.
     */
    public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
    	int version = is.readInt();
    	
    	if (version != VERSION) {
    		throw new IOException("Bad version: " + this.getClass().getName());
    	}
    	
    	int count = is.readInt();
    	while (count-- > 0) {
    		String bucket = (String) is.readObject();
    		int count2 = is.readInt();
    		Hashtable ht = new Hashtable();
    		while (count2-- > 0) {
    			ManualRecItemC item = new ManualRecItemC(is);
    			ht.put(item.getAssetID(), item);
    		}
    		hashTable.put(bucket, ht);
    	}

    }
    
    /**
     * Buckets and items come out in Hashtable enumeration order, which is unspecified. Readers
     * re-key items by asset ID, so the order does not matter.
     */
    public void writeObject(ObjectOutputStream os) throws IOException {
    	os.writeInt(VERSION);
    	
    	os.writeInt(hashTable.size());
    	Enumeration enumeration = hashTable.keys();
    	while (enumeration.hasMoreElements()) {
    		String bucket = (String) enumeration.nextElement();
    		os.writeObject(bucket);
    		Hashtable bucketHash = (Hashtable) hashTable.get(bucket);
    		os.writeInt(bucketHash.size());
    		Enumeration enumeration2 = bucketHash.elements();
    		while (enumeration2.hasMoreElements()) {
    			ManualRecItemC item = (ManualRecItemC) enumeration2.nextElement();
    			item.writeObject(os);
    		}
    	}
    }
    
    /**
     * The old list holds one row per item with assettype, assetid, confidence and bucket columns.
     */
    public ManualRecsC(ManualRecs oldItem)
    {
        /*
         * convert the old list format into a hashtable of buckets.
         */
        IList list = oldItem.getList();
        // A missing column or an unparsable confidence ends the conversion without an error. Rows
        // converted before it are kept.
        try
        {
	        // Rows are 1-based, and the loop ends when moveToRow reports no such row.
	        for (int i=0;list.moveToRow(3, i+1); i++)
		    {
				String bucket = list.getValue("bucket");
				double conf = Double.valueOf(list.getValue("confidence")).doubleValue();
				ManualRecItemC item = new ManualRecItemC(list.getValue("assettype"), list.getValue("assetid"), conf);
				Hashtable bucketHash = (Hashtable) hashTable.get(bucket);
				if (bucketHash == null)
				{
					bucketHash = new Hashtable();
					hashTable.put(bucket, bucketHash);
				}
				bucketHash.put(item.getAssetID(), item);
		    }
        }
        catch (NoSuchFieldException e) {}
        catch (NumberFormatException e) {}
    }
    
    public void copyFixData(ICS ics, ManualRecsC src, IReplicate replicate) throws AssetException
    {
		// Cleared first, so an AssetException part way leaves only the buckets mapped so far.
		hashTable.clear();
	    Enumeration enumeration = src.hashTable.keys();
	    while (enumeration.hasMoreElements())
	    {
			String bucketName = (String) enumeration.nextElement();
	    	Hashtable ht = (Hashtable) src.hashTable.get(bucketName);
	    	
	    	Hashtable newht = new Hashtable();
	    	hashTable.put(bucketName, newht);
	    	
	    	Enumeration enumeration2 = ht.elements();
	    	while (enumeration2.hasMoreElements())
	    	{
	    		ManualRecItemC item = (ManualRecItemC) enumeration2.nextElement();
	    		
	    		ManualRecItemC newItem = new ManualRecItemC(ComplexAsset.mapAssetType(item.getAssetType(), item.getAssetID(), replicate), 
	    				ComplexAsset.mapAssetID(item.getAssetType(), item.getAssetID(), replicate), 
	    				item.getConfidence());
	    		
	    		// Keyed by the mapped ID, so two source items that map to the same ID collapse
	    		// into one.
	    		newht.put(newItem.getAssetID(), newItem);
	    	}
	    }
    }

    /**
     * Checks every referenced asset in every bucket and stops at the first AssetException.
     */
    public void shareFixData(ICS ics, IReplicate replicate) throws AssetException {
	    Enumeration enumeration = hashTable.keys();
	    while (enumeration.hasMoreElements())
	    {
	    	String bucketName = (String) enumeration.nextElement();
	    	Hashtable ht = (Hashtable) hashTable.get(bucketName);
	    	
	    	Enumeration enumeration2 = ht.elements();
	    	
	    	while (enumeration2.hasMoreElements())
	    	{
	    		ManualRecItemC item = (ManualRecItemC) enumeration2.nextElement();
	    		
	    		ComplexAsset.checkAssetRef(ics, item.getAssetType(), item.getAssetID(), replicate);
	    	}
	    }
    }
    
    /**
     * add a series of new recommended items.
     * These are always added to the unbucketed hashtable; adjust everything to keep
     * confidence in ranges, and keep old confidence scores as high as possible.
     */
    public void add(IList stuff) throws NoSuchFieldException
    {
        // An empty list leaves the table untouched, and no empty bucket is created.
        if (!stuff.hasData())
                return;
            
        // remove all redundant data, then add to unsorted bucket.
        remove(stuff);

        // remove has already dropped re-added members, so their old confidences are not counted
        // below.
        Hashtable emptyBucket = (Hashtable) hashTable.get(EMPTYBUCKET);
        
        if (emptyBucket == null)
        {
        	emptyBucket = new Hashtable();
        	hashTable.put(EMPTYBUCKET, emptyBucket);
        }
        
        // collect the distinct positive confidences of the existing items
        Hashtable confHash = new Hashtable();
        Enumeration enumeration = emptyBucket.elements();
        while (enumeration.hasMoreElements())
        {
        	ManualRecItemC item = (ManualRecItemC) enumeration.nextElement();
    		double conf = item.getConfidence();
    		// Items with zero or negative confidence are left out here and keep their value in the
    		// second pass.
    		if (conf > 0)
    		{
    			Double confValue = new Double(conf);
    			// Equal confidences share one key, so they all map to the same new value.
    			confHash.put(confValue, confValue);
    		}
        }
        
        // now, compute the exact confidence level for each item.
        int numberCount = confHash.size() + stuff.numRows();
        // Example: existing {0.9, 0.5} and 2 new rows give numberCount 4 and an interval of 1/5 =
        // 0.2.
        double confidenceInterval = 1.0 / (numberCount + 1);
        // build a sorted array of the unique confidence ratings, then assign each value
        // to a more compact series of confidence ratings.
        Double [] sortArray = new Double[confHash.size()];
    	int j = 0;
    	enumeration = confHash.keys();
    	while (enumeration.hasMoreElements())
    	{
    		sortArray[j++] = (Double) enumeration.nextElement();
    	}
    	// sort from highest to lowest
    	doSort(sortArray, 0, sortArray.length);
        
        // Slots above this are left for the new rows. In the example this starts at 1 - 0.2*3 =
        // 0.4, so 0.9 becomes 0.4 and 0.5 becomes 0.2.
        double startConf = 1 - confidenceInterval * (stuff.numRows() + 1);
        j = 0;
        while (j < sortArray.length)
        {
        	Double confValue = sortArray[j++];
        	confHash.put(confValue, new Double(startConf));
        	startConf -= confidenceInterval;
        }
        
        // second pass.  For every existing entry, assign new confidences.
        enumeration = emptyBucket.elements();
        while (enumeration.hasMoreElements())
        {
        	ManualRecItemC item = (ManualRecItemC) enumeration.nextElement();
        	if (item.getConfidence() > 0)
        	{
        		// Double keys match by value, so a fresh Double finds the entry built from the
        		// same confidence.
        		item.setConfidence(((Double) confHash.get(new Double(item.getConfidence()))).doubleValue());
        	}
        }

        try
        {
	        // third pass.  Add new members to list
	        for (int i=0;stuff.moveToRow(3,i+1);i++)
	        {
	                String newMemberID = stuff.getValue("memberid");
	                String newMemberType = stuff.getValue("membertype");
	                // In the example, ordinal 1 gets 1 - 0.2*1 = 0.8. An unparsable ordinal stops
	                // the loop, keeping members already added.
	                int ordinal = Integer.parseInt(stuff.getValue("ordinal"));

	                ManualRecItemC item = new ManualRecItemC(newMemberType, newMemberID, 1 - confidenceInterval * ordinal);
	                // A repeated memberid in the list replaces the earlier row's item.
	                emptyBucket.put(newMemberID, item);
	        }
        }
        catch (NumberFormatException nfe)
        {
        }
    }
    
    /**
     * given a list of instructions, replace any matching asset type/asset id
     * combinations in the hashtable, maintaining mappings.
     *@param stuff Carries fields for all types to be replaced.
     *@throws NoSuchFieldException if a required field is missing from the list
     */
    public void replace(IList stuff) throws NoSuchFieldException
    {
        // Nothing happens when there is no unbucketed table, even if the list has rows.
        Hashtable emptyBucket = (Hashtable) hashTable.get(EMPTYBUCKET);

        if (emptyBucket == null)
                return;
        
        if (!stuff.hasData())
            return;

        for (int i=0;stuff.moveToRow(3,i+1);i++)
        {
            String memberID = stuff.getValue("memberid");
            String newMemberID = stuff.getValue("newmemberid");
            String newMemberType = stuff.getValue("newmembertype");
            
            ManualRecItemC item = (ManualRecItemC) emptyBucket.get(memberID);
            
            if (item != null)
            {
            	item = new ManualRecItemC(newMemberType, newMemberID, item.getConfidence());
            	// Removing before putting lets newmemberid equal memberid. An item already under
            	// newmemberid is overwritten.
            	emptyBucket.remove(memberID);
                emptyBucket.put(newMemberID, item);
            }
        }
    }
    
    /**
     * given a list of instructions, remove any matching asset type/asset id
     * combinations in the hashtable.
     * @param stuff Carries fields for all types to be deleted.
     * @throws NoSuchFieldException if a required field is missing from the list
     */
    public void remove(IList stuff) throws NoSuchFieldException
    {
        Hashtable emptyBucket = (Hashtable) hashTable.get(EMPTYBUCKET);

        if (emptyBucket == null)
                return;

        if (!stuff.hasData())
            return;

        for (int i=0;stuff.moveToRow(3,i+1);i++)
        {
            String memberID = stuff.getValue("memberid");
            // Removing an ID that is not present is a no-op.
            emptyBucket.remove(memberID);
        }
    }
    
    /**
     * given a list of instructions, give each member the confidence of
     * the specified old member.
     * @param stuff A list of items to be moved.
     */
    public void reorder(IList stuff) throws NoSuchFieldException
    {
        // insert elements in hashtable to new place.
        // confidence scores are adjusted.

        Hashtable emptyBucket = (Hashtable) hashTable.get(EMPTYBUCKET);
        
        if (emptyBucket == null)
                return;

        if (!stuff.hasData())
            return;

        // Built apart from the current bucket so every row reads the original confidences. Two
        // rows that swap members therefore exchange scores.
        Hashtable newBucket = new Hashtable();

        try
        {
	        for (int i=0;stuff.moveToRow(3, i+1);i++)
	        {
	            String memberID = stuff.getValue("memberid");
	            String oldMemberID = stuff.getValue("oldmember");
	            
	            ManualRecItemC item = (ManualRecItemC) emptyBucket.get(memberID);
	            ManualRecItemC item2 = (ManualRecItemC) emptyBucket.get(oldMemberID);
	            // don't re-insert items which aren't in the list, just skip them.
	            if (item != null && item2 != null)
	            {
	            	// Keeps the member's own asset type and takes oldmember's confidence from
	            	// before the reorder.
	            	newBucket.put(memberID, new ManualRecItemC(item.getAssetType(), memberID, item2.getConfidence()));
	            }
	        }
        }
        catch (NumberFormatException nfe)
        {
        }
        
        // items that were not reordered are still missing from newBucket.
        // just copy those elements over.
        Enumeration enumeration = emptyBucket.elements();
        while (enumeration.hasMoreElements())
        {
        	ManualRecItemC item = (ManualRecItemC) enumeration.nextElement();
        	String itemID = item.getAssetID();
        	// Untouched members are carried over as the same objects.
        	if (newBucket.get(itemID) == null)
        		newBucket.put(itemID,item);
        }
        
        // Replaces the whole unbucketed table with the rebuilt one.
        hashTable.put(EMPTYBUCKET, newBucket);
    }

    /**
     * return a string array of the member ids, from highest confidence to lowest.
     */
    protected static String [] fillAndSort(Hashtable bucket)
    {
    	// Keys are collected in enumeration order, and doSort then orders them by their item's
    	// confidence.
    	String [] members = new String[bucket.size()];
    	Enumeration enumeration = bucket.keys();
    	int i = 0;
    	while (enumeration.hasMoreElements()) members[i++] = (String) enumeration.nextElement();
    	
    	doSort(members, bucket, 0, members.length);
    	return members;
    }
    
    /**
     * returns a hashtable
     * containing mappings for members.id->int ordinal value
     */
    protected static Hashtable buildMemberOrdinals(String members [])
    {
    	Hashtable ht = new Hashtable();
    	for (int i=0;i<members.length;i++)
    	{
    		// Ordinal 0 is the first entry, which is the highest confidence when fed from
    		// fillAndSort.
    		ht.put(members[i], new Integer(i));
    	}
    	return ht;
    }
    
 
    // do a sort of all of the keys of the hashtable.  It uses an
    // already adorned hashtable and compares each value by referring
    // to the adorned data item
    // multiple items with the same confidence are not sorted relative to one another.
    protected static void doSort(String [] members, Hashtable bucket, int start, int size)
    {
    	// In-place merge sort, highest confidence first, with no extra array. Size 5 splits into
    	// halves of 2 and 3.
    	if (size <= 1) return;
    	
    	int newStart = start + (size >> 1);
    	int firstSectionSize = newStart - start;
    	int secondSectionSize = (start + size) - newStart;
    	doSort(members, bucket, start, firstSectionSize);
    	doSort(members, bucket, newStart, secondSectionSize);
    	// Merges the two sorted sections and stops once either is used up. What is left is already
    	// in place.
    	while ((firstSectionSize != 0) && (secondSectionSize != 0))
    	{
    		double startValue = ((ManualRecItemC) bucket.get(members[start])).getConfidence();
    		double compValue = ((ManualRecItemC) bucket.get(members[newStart])).getConfidence();
    		// On ties the first section wins, so equal items keep their input order. That order
    		// comes from Hashtable enumeration and is unspecified.
    		boolean cv = startValue >= compValue;
    		if (cv)
    		{
    			start++;
    			firstSectionSize--;
    		}
    		else
    		{
    			String insertValue = members[newStart];
    			newStart++;
    			secondSectionSize--;
    			int writeIndex = start;
    			start++;
    			int writeCount = firstSectionSize;
    			// shift the rest of the first section right to make room for the inserted value
    			while (writeCount-- > 0)
    			{
    				String temp = members[writeIndex];
    				members[writeIndex] = insertValue;
    				insertValue = temp;
    				writeIndex++;
    			}
    			// The last shifted element lands in the slot freed at the head of the second
    			// section.
    			members[writeIndex] = insertValue;
    		}
    	}
    }

    public IList getList()
    {
        int count = 0;
        Enumeration buckets = hashTable.elements();
        while (buckets.hasMoreElements())
        {
            Hashtable ht = (Hashtable) buckets.nextElement();
            count = count + ht.size();
        }
        
        // Rows are counted first because the list is sized up front. Rows come out unsorted, with
        // "" in the bucket column for unbucketed items.
        FourColumnStringList tsl = new FourColumnStringList(count, "assettype", "assetid", "confidence", "bucket");

        buckets = hashTable.keys();
        int i=0;
        while (buckets.hasMoreElements())
        {
            String bucket = (String) buckets.nextElement();
            Hashtable ht = (Hashtable) hashTable.get(bucket);

            Enumeration y = ht.elements();
            while (y.hasMoreElements())
            {
                ManualRecItemC mri = (ManualRecItemC) y.nextElement();
                
                // Double.toString output parses back with Double.valueOf in readList.
                tsl.setRow(i++, mri.getAssetType(), mri.getAssetID(), Double.toString(mri.getConfidence()), bucket);
            }
        }
        return tsl;
    }
    
    public IList getSortedBucket(String bucketStr)
    {
    	// bucketStr must not be null, since Hashtable rejects null keys. An unknown bucket gives
    	// an empty list.
    	Hashtable ht = (Hashtable) hashTable.get(bucketStr);
        int count = (ht == null) ? 0 : ht.size();
        
        FourColumnStringList tsl = new FourColumnStringList(count, "assettype", "assetid", "confidence", "bucket");


        if (count > 0)
        {
            String [] members = fillAndSort(ht);

            for (int i=0; i<count; i++)
            {
                ManualRecItemC mri = (ManualRecItemC) ht.get(members[i]);
                
                tsl.setRow(i, mri.getAssetType(), mri.getAssetID(), Double.toString(mri.getConfidence()), bucketStr);
            }
        }
        return tsl;
    }
    
    public void readList(IList list) throws NoSuchFieldException, NumberFormatException
    {
        int i=0;
        // Cleared before parsing, so a bad confidence throws after the old contents are gone,
        // leaving only the rows read so far.
        hashTable.clear();
        while (list.moveToRow(3, i+1))
        {
            String assetType = list.getValue("assettype");
            String assetID = list.getValue("assetid");
            double confidence = Double.valueOf(list.getValue("confidence")).doubleValue();
            String bucket = list.getValue("bucket");
            
            add(assetType, assetID, confidence, bucket);
            
            i++;
        }
    }
    
    public void clear()
    {
    	hashTable.clear();
    }
    
    public void add(String assetType, String assetID, double confidence, String bucket)
    {
        // Null means unbucketed. Any other string, including one never seen, names a bucket that
        // is created on demand.
        if (bucket == null)
                bucket = EMPTYBUCKET;
        
        Hashtable ht = (Hashtable) hashTable.get(bucket);
        if (ht == null)
        {
                ht = new Hashtable();
                hashTable.put(bucket,ht);
        }

        ManualRecItemC mri = new ManualRecItemC(assetType, assetID, confidence);
        
        // assetID must not be null. An existing item with the same ID in this bucket is replaced.
        ht.put(assetID, mri);
    }
    
    public void delete(String assetType, String assetID, String bucket)
    {
        if (bucket == null)
                bucket = EMPTYBUCKET;
        
        Hashtable ht = (Hashtable) hashTable.get(bucket);
        
        if (ht != null)
            ht.remove(assetID);
    }
    
    public boolean nonEmptyBuckets()
    {
        // if "" contains an item and there are other items, then we are true.
        // if "" contains no items and the hashtable size is greater than one,
        // then we are true.  If the hashtable has more than one item, we are true.
        if (hashTable.get(EMPTYBUCKET) == null)
        {
                // A named bucket counts even when its table is empty, as remove and copyFixData
                // can leave one.
                return hashTable.size() > 0;
        }
        return hashTable.size() > 1;
    }
    
    public boolean checkPresent(String bucket, String assetID)
    {
        if (bucket == null)
                bucket = EMPTYBUCKET;
        
        Hashtable ht = (Hashtable) hashTable.get(bucket);
        
        if (ht == null)
            return false;
        
        return ht.get(assetID) != null;
    }
    
    /**
     * True only if both IDs are in the same bucket, which is the condition reorder needs to move
     * an item.
     */
    public boolean canMove(String bucket, String assetID, String oldAssetID)
    {
        if (bucket == null)
                bucket = EMPTYBUCKET;
        
        Hashtable ht = (Hashtable) hashTable.get(bucket);
        
        if (ht == null)
            return false;
        
        ManualRecItemC mri = (ManualRecItemC) ht.get(assetID);
        
        if (mri == null)
            return false;
        
        mri = (ManualRecItemC) ht.get(oldAssetID);
        
        if (mri == null)
            return false;
        
        return true;
    }
    
    protected static void doSort(Double[] sort, int start, int size)
    {
    	// Same in-place descending merge as the String version, applied directly to the Double
    	// values.
    	if (size <= 1) return;
    	
    	int newStart = start + (size >> 1);
    	int firstSectionSize = newStart - start;
    	int secondSectionSize = (start + size) - newStart;
    	doSort(sort, start, firstSectionSize);
    	doSort(sort, newStart, secondSectionSize);
    	while ((firstSectionSize != 0) && (secondSectionSize != 0))
    	{
    		boolean cv = sort[start].doubleValue() >= sort[newStart].doubleValue();
    		if (cv)
    		{
    			start++;
    			firstSectionSize--;
    		}
    		else
    		{
    			Double insertValue = sort[newStart];
    			newStart++;
    			secondSectionSize--;
    			int writeIndex = start;
    			start++;
    			int writeCount = firstSectionSize;
    			// shift the rest of the first section right to make room for the inserted value
    			while (writeCount-- > 0)
    			{
    				Double temp = sort[writeIndex];
    				sort[writeIndex] = insertValue;
    				insertValue = temp;
    				writeIndex++;
    			}
    			sort[writeIndex] = insertValue;
    		}
    	}
    }

    /**
     * Binary search on an array sorted highest first. It returns the index of an exact match,
     * otherwise the last value above it, or 0.
     */
    protected static int find(Double[] sortArray, double value)
    {
    	int startIndex = 0;
    	int finalIndex = sortArray.length;

    	// The array must not be empty. Example: [0.9, 0.5, 0.2] gives 1 for 0.4 and 0 for 0.95.
    	while ((startIndex + 1) != finalIndex)
    	{
    		int midpoint = (startIndex + finalIndex) >> 1;
    		double currentValue = sortArray[midpoint].doubleValue();
    		if (currentValue == value)
    		{
    			return midpoint;
    		}
    		if (currentValue > value)
    		{
    			startIndex = midpoint;
    		}
    		else
    		{
    			finalIndex = midpoint;
    		}
    	}
    	return startIndex;
    }

    /**
     * marker for duplicates: holds the single item until another one
     * is found, then only counts them.
     */
    
    public class MarkerObject implements Serializable
    {
        private static final long serialVersionUID = 6792370443775956298L;

        /**
         * Holds the item only while count is 1. After anotherOne it is null, so getSingle returns
         * null for duplicates.
         */
        protected ManualRecItemC item;
        protected int  count;

        public MarkerObject(ManualRecItemC item)
        {
            this.item = item;
            this.count = 1;
        }

        public void anotherOne()
        {
            item = null;
            count++;
        }

        public int getCount()
        {
            return count;
        }

        public ManualRecItemC getSingle()
        {
            return item;
        }
    }

    /**
     * class for holding recommended items
     */
    public class ManualRecItemC implements Serializable
    {
        private static final long serialVersionUID = -8038332193613566225L;

        protected String          assetType;
        protected String          assetID;
        protected double          confidence;
        
        /**
         * Each item writes its own version. The reader checks it before reading the type, ID and
         * confidence.
         */
        protected static final int VERSION = 1;

        public ManualRecItemC(String assetType, String assetID, double confidence)
        {
            this.assetType = assetType;
            this.assetID = assetID;
            this.confidence = confidence;
        }

        
        /**
         * Stream layout: VERSION, asset type, asset ID, confidence as a double.
         */
        public ManualRecItemC(ObjectInputStream is) throws IOException, ClassNotFoundException {
        	int version = is.readInt();
        	
        	if (version != VERSION) {
        		throw new IOException("Bad version " + this.getClass().getName());
        	}
        	
        	assetType = (String) is.readObject();
        	assetID = (String) is.readObject();
        	confidence = is.readDouble();
        }
        
        public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
        	int version = is.readInt();
        	
        	if (version != VERSION) {
        		throw new IOException("Bad version " + this.getClass().getName());
        	}
        	
        	assetType = (String) is.readObject();
        	assetID = (String) is.readObject();
        	confidence = is.readDouble();
        }
        
        public void writeObject(ObjectOutputStream os) throws IOException {
        	os.writeInt(VERSION);
        	
        	os.writeObject(assetType);
        	os.writeObject(assetID);
        	os.writeDouble(confidence);
        }
        
        public String getAssetType()
        {
            return assetType;
        }

        public String getAssetID()
        {
            return assetID;
        }

        public double getConfidence()
        {
            return confidence;
        }
        
        public void setConfidence(double value)
        {
        	confidence = value;
        }
    }

}
