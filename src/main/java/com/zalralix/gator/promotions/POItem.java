/*
 * Keeps one relationship's override entries as a singly linked list headed by first, with count
 * tracking its length. add first removes any entry with the same four keys and then pushes the new
 * one at the head, so each key combination is stored at most once and the newest entry comes
 * first. makeList writes the entries into an OverrideList in that head-to-tail order.
 */
package com.zalralix.gator.promotions;

import java.io.Serializable;

public class POItem implements Serializable {
	private static final long serialVersionUID = -8551353167807558376L;
	private String relID;
	private POItemItem first;
	private int count;

	public POItem(String relid) {
		relID = relid;
		first = null;
		count = 0;
	}

	public String getRelID() {
		return relID;
	}

	public int getCount() {
		return count;
	}

	/**
	 * The count parameter is the first OverrideList row to fill, and it hides the field. Rows go
	 * to count, count+1 and so on.
	 */
	public void makeList(int count, OverrideList tlist) {
		POItemItem ptr = first;
		while (ptr != null) {
			tlist.setRow(count++, relID, ptr.getAssetType(), ptr.getAssetID(),
					ptr.getRecoType(), ptr.getRecoID(), ptr.getConfidence());
			ptr = ptr.getNext();
		}
	}

	public void add(String assetType, String assetID, String recoType,
			String recoID, double confidence) {
		delete(assetType, assetID, recoType, recoID);
		POItemItem item = new POItemItem(assetType, assetID, recoType,
				recoID, confidence);
		item.setNext(first);
		first = item;
		count++;
	}

	public void delete(String assetType, String assetID, String recoType,
			String recoID) {
		POItemItem ptr = first;
		POItemItem last = null;
		while (ptr != null) {
			if (ptr.getAssetType().compareTo(assetType) == 0
					&& ptr.getAssetID().compareTo(assetID) == 0
					&& ptr.getRecoType().compareTo(recoType) == 0
					&& ptr.getRecoID().compareTo(recoID) == 0) {
				if (last == null) {
					first = ptr.getNext();
				} else {
					last.setNext(ptr.getNext());
				}
				count--;
				break;
			} else {
				last = ptr;
				ptr = ptr.getNext();
			}
		}
	}
}
