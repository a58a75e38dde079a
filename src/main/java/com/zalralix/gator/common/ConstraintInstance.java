/*
 * Wraps one query result list as an operand with its own read cursor, a lazily built lookup index
 * and a link to the next operand, so a chain of instances can be scanned in step. The cursor is
 * driven by resetIndex, atEnd and nextIndex, and the two getCurrent readers read the row the
 * cursor points at. inHash builds its index on first use and reuses it for later lookups.
 */
package com.zalralix.gator.common;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

public class ConstraintInstance {
	private IndexHash hashedList;
	private IQueryList assetList;
	private ConstraintInstance next = null;
	/**
	 * Set on the first confidence read, with confidenceAssessed, and cleared if the confidence
	 * column turns out to be missing.
	 */
	private boolean hasConfidence;
	private boolean confidenceAssessed;
	/**
	 * Zero-based; readers move to readIndex+1, so index 0 reads row 1 and atEnd is true once it
	 * equals the row count.
	 */
	private int readIndex;
	private static final String CONFIDENCE = "confidence";
	private static final String ASSETID = "assetid";

	public ConstraintInstance(IQueryList assetList) {
		this.assetList = assetList;
		hashedList = null;
		readIndex = 0;
		confidenceAssessed = false;
		hasConfidence = false;
	}

	public void resetIndex() {
		readIndex = 0;
	}

	public boolean atEnd() throws AssetException {
		// A null list counts as already exhausted, so merge loops simply skip this operand.
		if (assetList == null) {
			return true;
		}
		return (readIndex == assetList.getResults().numRows());
	}

	public void nextIndex() {
		readIndex++;
	}

	public long getCurrentAssetID() throws NoSuchFieldException, AssetException {
		assetList.getResults().moveToRow(3, readIndex+1);
		try {
			return Long.parseLong(assetList.getResults().getValue(ASSETID));
		} catch (NumberFormatException e) {
			// An unparsable asset id reads as 0.
			return 0L;					
		}
	}

	public double getCurrentAssetConfidence() throws AssetException {
		if (!confidenceAssessed) {		
			confidenceAssessed = true;
			if (assetList != null) {
				// Any second column is taken to mean a confidence column exists; a list with only
				// an id column yields 1.0 for every row.
				hasConfidence = (assetList.getResults().numColumns() > 1);
			} else {
				hasConfidence = false;
			}			
		}
		if (!hasConfidence) {
			return 1.0;
		}
		assetList.getResults().moveToRow(3, readIndex+1);
		try {
			return Double.valueOf(assetList.getResults().getValue(CONFIDENCE)).doubleValue();
		} catch (NumberFormatException e) {
			return 1.0;
		} catch (NoSuchFieldException e) {
			// Disables confidence for all later rows, so the missing column is not looked up
			// again.
			hasConfidence = false;
			return 1.0;
		}
	}

	public IQueryList getList() {
		return assetList;
	}
	
	public ConstraintInstance getNext() {
		return next;
	}

	public void setNext(ConstraintInstance ci) {
		next = ci;
	}

	public double inHash(String assetID) throws AssetException {
		// A NoSuchFieldException is not cached, so the next call tries to build the index again.
		if (hashedList == null) {
			try {
				hashedList = new IndexHash(assetList.getResults());
			} catch (NoSuchFieldException e) {
				return 0.0;
			}
		}
		return hashedList.contains(assetID);
	}
}
