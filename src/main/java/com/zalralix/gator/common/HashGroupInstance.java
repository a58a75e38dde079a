/*
 * Collects HashInstance entries under one IAssetManager and links such groups together through
 * next. match compares the manager by reference, not by equals. addChild pushes onto the head, so
 * both list builders emit IDs newest first, and getChain hands the whole chain to the caller while
 * resetting this group to empty.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.AssetList;
import com.zalralix.assetframework.interfaces.IAssetManager;

public class HashGroupInstance
{
	private HashGroupInstance next;
	private IAssetManager am;
	private HashInstance first;
	private int count;

	public HashGroupInstance(IAssetManager amgr)
	{
		am = amgr;
		next = null;
		first = null;
		count = 0;
	}

	public boolean match(IAssetManager amgr)
	{
		return (am == amgr);
	}
	
	public void addChild(HashInstance asset)
	{
		// This overwrites the asset's next link, so an instance can sit in only one chain at a
		// time.
		asset.setNext(first);
		first = asset;
		count++;
	}
	
	public IAssetManager getAssetManager() { return am; }

	// returns the member's list
	public IList getAssetList()
	{
		AssetList al = new AssetList(count);

		int i = 0;
		for (HashInstance hbi = first; hbi != null;hbi = hbi.getNext(), i++) {
			al.setRow(i, hbi.getAssetID());
		}

		return al;
	}
	public IList getConfidenceAssetList()
	{
		// Pairs each asset ID with its confidence, in chain order and sized from count.
		ConfidenceAssetList al = new ConfidenceAssetList(count);

		int i = 0;
		for (HashInstance hbi = first; hbi != null;hbi = hbi.getNext(), i++) {
			al.setRow(i, hbi.getAssetID(), hbi.getConfidence());
		}

		return al;
	}
	// returns the member's chain and empties this group
	public HashInstance getChain()
	{
		HashInstance rval = first;
		first = null; count = 0;
		return rval;
	}

	public HashGroupInstance getNext()
	{
		return next;
	}

	public void setNext(HashGroupInstance hgi)
	{
		next = hgi;
	}
}
