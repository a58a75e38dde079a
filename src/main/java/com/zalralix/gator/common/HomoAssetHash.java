package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.AssetList;

//*******************************************************************************
//HomoAssetHash is meant for a homogeneous list of asset GUIDs (subtype is
//parallel to command being processed) where the list will not be particularly
//large and we wish to remove duplicates from it.
//*******************************************************************************
public class HomoAssetHash
{
	private String[] hashtable;
	private int hashsize;
	private int hashfull;
	private int hashcount;
	
	private static final int HASH_SKIP = 11;
	
	// NewTable
	private void NewTable(int size) {
		hashtable = new String[size];
		hashsize = size;
		// The table grows once it is three quarters full. For example, 512 slots grow at 384
		// entries.
		hashfull = (size * 3) >> 2;
	}

	public HomoAssetHash(){hashtable=null;}
	
	//////////////////////////////////////////////////////////////////////////
	// enter -- places an entry in the list of assets. If one already exists,
	//  the routine skips it and will return true.
	public boolean enter(String assetID)
	{
		// The table is created on first insert; isMember handles the still-null table.
		if( hashtable == null ) NewTable(512);
		
		String hi;
		int hashval = assetID.hashCode();
		for (;;hashval+=HASH_SKIP)
		{
			hashval &= (hashsize-1);
			hi = hashtable[hashval];
			if (hi == null)
			{
				//  New entry, so just add it at this point and return
				hashtable[hashval] = assetID;
				hashcount++;
				if( hashcount == hashfull ) {
					// If we run out of hash table, allocate at twice the previous size.
	    			String oldtable[] = hashtable;
	    			int oldsize = hashsize;
	    			// Entries are rehashed into a table twice the size, because their slots depend
	    			// on hashsize.
	    			NewTable( oldsize << 1 );
	    			for( int i = 0; i < oldsize; ) {
	    				hi = oldtable[i++];
	    				if( hi == null ) continue;
	    				hashval = hi.hashCode();
	    				for( ; ; hashval += HASH_SKIP ) {
	    					hashval &= (hashsize-1);
	    					if( hashtable[hashval] == null ) {
	    						hashtable[hashval] = hi; break;
	    					}
	    				}
	    			}
				}
				return false;
			}
			if (hi.compareTo(assetID) == 0)
			{
				return true;
			}
		}	
	}

	//////////////////////////////////////////////////////////////////////////
	// getAsList -- returns the list as an AssetList
	public IList getAsList(){
		AssetList tal = new AssetList(hashcount);
		int i, j;
		for (i = j = 0; i < hashsize; i++)
		{
			String hi = hashtable[i];
			if (hi == null)
				continue;
			tal.setRow(j++, hi);
		}

		return tal;
	}

	//////////////////////////////////////////////////////////////////////////
	// isMember -- returns the true if the hash table has the assetID.
	public boolean isMember(String assetID){
		if( hashtable == null ) return( false );
		int hashval = assetID.hashCode();
		String hi;
		for( ; ; hashval += HASH_SKIP ){
			hashval &= (hashsize-1);
			hi = hashtable[hashval];
			if( hi == null ) return( false );
			else if( hi.compareTo( assetID ) == 0 ) return( true );
		}	
	}
}
