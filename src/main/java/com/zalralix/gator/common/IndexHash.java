/*
 * Removes duplicate asset IDs using an open-addressing table whose size is a power of two, and
 * stores a confidence beside each ID in a parallel array. The constructor sizes the table from the
 * list's row count and merges the list in, and merge and add may be called again later. A repeated
 * ID keeps its highest confidence. contains returns the stored confidence, or 0.0 when the ID is
 * absent, and makeList copies the entries out in table-slot order.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

//*******************************************************************************
//IndexHash is meant for a homogeneous list of asset GUIDs (subtype is
//parallel to command being processed) where the list will not be particularly
//large and we wish to remove duplicates from it, keeping the highest
//confidence seen for each asset.
//*******************************************************************************

public class IndexHash {
    // hashtable is the hash table as local String
    protected String hashtable[];
    /**
     * Parallel to hashtable: each slot holds the confidence for the ID in the same slot.
     */
    protected double confidencetable[];
    protected int hashsize;
    /**
     * This is the entry count at which the table doubles, three quarters of hashsize, so the table
     * always keeps empty slots and the probe loops end.
     */
    protected int hashfull;
    protected int hashcount;
    protected static final int HASH_SKIP = 11;

    private static final String ASSETID = "assetid";
    private static final String CONFIDENCE = "confidence";
    
    // Add next power of 2
    private int RoundUpSize(int tempCount) {
        // Returns a power of two greater than twice tempCount: for 9 (binary 1001) the loop runs
        // four times, shift becomes 5 and the result is 32, while 0 gives 2.
        int shift = 1;
        while (tempCount != 0) {
            shift++;
            tempCount = tempCount >> 1;
        }
        return (1 << shift);
    }
    
    private void NewTable(int size) {
        hashsize = size;
        hashfull = (size * 3) >> 2;
        hashtable = new String[size];
        confidencetable = new double[size];
    }
    
    public IndexHash( IList list ) throws NoSuchFieldException {
        int numItems = list.numRows();
        // For example, 6 rows give 6*4/3+1 = 9, which is rounded to a table of 32 slots that
        // doubles at 24 entries.
        NewTable( RoundUpSize( numItems*4/3+1 ) );
        hashcount = 0;
        merge( list );
    }   
   
    public void merge(IList list)  throws NoSuchFieldException {
        String typeName;
        // A list with only one column is treated as IDs alone, each given confidence 1.0.
        boolean hasConfidenceField = list.numColumns() > 1;
        int i = 0;
        for (; list.moveToRow(3, i + 1); i++) {
            typeName = list.getValue(ASSETID);
            double confidence;
            if (hasConfidenceField) {
                try {
                    // A missing confidence column or an unparsable value also falls back to 1.0.
                    confidence = Double.valueOf(list.getValue(CONFIDENCE)).doubleValue();
                } catch (NoSuchFieldException e) {
                    confidence = 1.0;
                } catch (NumberFormatException e) {
                    confidence = 1.0;
                }
            } else
                confidence = 1.0;

            add(typeName, confidence);
        }
    }

    public void add(String key, double confidence) {
        int hashval = key.hashCode();
        // Probing steps by 11, an odd stride, so masking with hashsize - 1 on a power-of-two table
        // visits every slot before repeating.
        for (;; hashval += HASH_SKIP) {
            hashval &= (hashsize - 1);
            if (hashtable[hashval] == null) {
                hashtable[hashval] = key;
                confidencetable[hashval] = confidence;
                hashcount++;
                // On reaching the threshold, every old entry is reinserted with its confidence
                // into a table twice the size; i advances only once an entry is placed or its slot
                // is found empty.
                if (hashcount == hashfull) {
                    // if we run out of hashtable, allocate at twice the
                    // previous size.
                    String oldtable[] = hashtable;
                    double oldconf[] = confidencetable;
                    int oldsize = hashsize;
                    NewTable(oldsize << 1);
                    for (int i = 0; i < oldsize;) {
                        if (oldtable[i] == null) {
                            i++;
                            continue;
                        }
                        hashval = oldtable[i].hashCode();
                        for (;; hashval += HASH_SKIP) {
                            hashval &= (hashsize - 1);
                            if (hashtable[hashval] == null) {
                                hashtable[hashval] = oldtable[i];
                                confidencetable[hashval] = oldconf[i];
                                i++;
                                break;
                            }
                        }
                    }
                }
                return;
            } else if (hashtable[hashval].compareTo(key) == 0) {
                // Key already present; keep the higher confidence.
                if (confidencetable[hashval] < confidence)
                    confidencetable[hashval] = confidence;
                return;
            }
        }
    }

    public double contains(String column) {
        // Follows the same probe sequence as add, so the first empty slot proves the ID is absent.
        int hashval = column.hashCode();
        for (;; hashval += HASH_SKIP) {
            hashval &= (hashsize - 1);
            if (hashtable[hashval] == null) {
                return 0.0;
            } else if (hashtable[hashval].compareTo(column) == 0) {
                return confidencetable[hashval];
            }
        }
    }

    public int size() {
        return hashcount;
    }

    public IList makeList() {
        // Rows come out in slot order, not insertion order, and number exactly hashcount.
        ConfidenceAssetList cal = new ConfidenceAssetList(hashcount);
        int i, j;
        for (i = j = 0; i < hashsize; i++) {
            if (hashtable[i] == null)
                continue;
            cal.setRow(j++, hashtable[i], confidencetable[i]);
        }

        return cal;
    }
}
