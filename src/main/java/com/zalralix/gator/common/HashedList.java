package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

//*******************************************************************************
//HashedList is meant for those odd occasions we have a small list of strings
//such as subtypes and we wish to test if a value exists in this list. It is
//initialized from an IList.
//*******************************************************************************
public class HashedList {
	// hashtable is the hash table as local String
	protected String hashtable[];
	protected int hashsize;
	protected int numItems;
	protected static final int HASH_SKIP = 11;
	// add next power of 2
	private int RoundUpSize(int tempCount) {
		int shift = 1;
		
		while (tempCount != 0) {
			shift++;
			tempCount = tempCount >> 1;
		}
		return (1 << shift);
	}
	/**
	 * The table is never more than half full, so probing always reaches an empty slot.
	 */
	public HashedList(int nItems) {
		numItems = 0;
		hashsize = RoundUpSize(nItems);
		hashtable = new String[hashsize];
	}
	// Build up the hash table by stepping through IList, looking for just the 
	// column we care about.
	public HashedList(IList list, String keyColumn)
	throws NoSuchFieldException {
		String typeName;
		// numItems counts rows read, so duplicate values still count in size().
		numItems = list.numRows();
		hashsize = RoundUpSize( numItems );
		hashtable = new String[hashsize];
		int i = 0;
		for( ; list.moveToRow( 3, i+1 ); ) {
			typeName = list.getValue( keyColumn );
			int hashval = typeName.hashCode();
			// Masking with hashsize - 1 makes negative hash codes valid indexes. Stepping by the
			// odd HASH_SKIP through a power-of-two table visits every slot.
			for( ; ; hashval += HASH_SKIP ) {
				hashval &= (hashsize-1);
				if( hashtable[hashval] == null
						||
					hashtable[hashval].compareTo( typeName ) == 0 ) break;
			}
			// A duplicate lands on its existing slot and is overwritten with the same value.
			hashtable[hashval] = typeName;
			i++;
		}
	}
	
	public boolean contains(String column) {
		int hashval = column.hashCode();
		for (;;hashval+=HASH_SKIP) {
			hashval &= (hashsize-1);
			if( hashtable[hashval] == null ) {
				return( false );
			} else if( hashtable[hashval].compareTo( column ) == 0 ) {
				return( true );
			}
		}
	}
	public int size() { return( numItems ); }
}
