/*
 * Builds an open-addressed string hash set from two key columns of an IList and answers membership
 * tests on that pair. Each row's keys are joined with a colon, nulls becoming empty, then hashed
 * into a power-of-two table. Collisions step forward by 11 slots, wrapping around.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

public class DoubleHashedList {
    protected String[] hashtable;
    protected int hashsize;
    protected int numItems;

    protected static final int HASH_SKIP = 11;
    protected static final String COLON = ":";
    protected static final String EMPTY = "";

   
	/** Returns a power of two larger than tempCount. */
	private int RoundUpSize(int tempCount)
	{
		// Example: tempCount 5 shifts three times, so i ends at 4 and the size is 16; tempCount 0
		// gives 2. The result always exceeds twice tempCount, leaving empty slots.
		int	i = 1;
		for (; tempCount != 0; tempCount >>= 1) {
			++i;
		}
		return (1 << i);
	}

    public DoubleHashedList(IList list, String keyColumn1, String keyColumn2)
            throws NoSuchFieldException
    {
		numItems = list.numRows();
		hashsize = RoundUpSize(numItems);
		hashtable = new String[hashsize];
		int i = 0;
		String typeName, typeName1, typeName2;
		int hashval;		
		while (list.moveToRow(3, i + 1)) {
			typeName1 = list.getValue(keyColumn1);
			typeName2 = list.getValue(keyColumn2);
			if (typeName1 == null) {
				typeName1 = EMPTY;
			}
			if (typeName2 == null) {
				typeName2 = EMPTY;
			}
			typeName = typeName1 + COLON + typeName2;
                        hashval = typeName.hashCode();
			hashval &= (hashsize - 1);
			// Because 11 is odd and the size a power of two, probing reaches every slot and stops
			// at a free one; equal keys stop early, so duplicates are stored once.
			while (hashtable[hashval] != null && !hashtable[hashval].equals(typeName)) {
				hashval += HASH_SKIP;
				hashval &= (hashsize - 1);
			}
			hashtable[hashval] = typeName;
			++i;
		}
	}
	
	public boolean contains(String column1, String column2) {
		if (column1 == null) {
			column1 = EMPTY;
		}
		if (column2 == null) {
			column2 = EMPTY;
		}
		String column = column1 + COLON + column2;
		int hashval = column.hashCode();
		hashval &= (hashsize - 1);
		// Mirrors the insert probe, so a lookup ends on the matching key or the first empty slot.
		while (hashtable[hashval] != null && !hashtable[hashval].equals(column)) {
			hashval += HASH_SKIP;
			hashval &= (hashsize - 1);
		}
		return (hashtable[hashval] != null);
	}
	
	public int size() {
		return numItems;
	}
}
