package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;

/**
 * Operand lists combined by intersection or union. Operands are prepended, so traversal runs
 * newest first.
 */
public class ConstraintList {
	public static final int TYPE_INTERSECTION = 0;
	public static final int TYPE_UNION = 1;
	private static final String CONFIDENCE = "confidence";
	private static final String ASSETID = "assetid";
	private int type;
	private int count;
	private ConstraintInstance first = null;

	public ConstraintList(int type) {
		count = 0;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public boolean isConstrained() {
		ConstraintInstance currentInstance;
		switch(type) {
		case TYPE_INTERSECTION:
			// any non-null operand will result in a constraint on the
			// result of the intersection
			for (currentInstance = first; currentInstance != null; currentInstance = currentInstance.getNext()) {
				if (currentInstance.getList() != null) {
					return true;
				}
			}
			return false;
		case TYPE_UNION:
			// an unconstrained operand will result in an unconstrained
			// result from the union
			for (currentInstance = first; currentInstance != null; currentInstance = currentInstance.getNext()) {
				if (currentInstance.getList() == null) {
					return false;
				}
			}
			return true;
		default:
			return true;
		}
	}

	public void addConstraint(IQueryList assetList) {
		// In an intersection a null list adds no constraint and is dropped. In a union it is kept,
		// so isConstrained and intersectAll can see it.
		if (assetList == null && type == TYPE_INTERSECTION ) {
			return;
		}
		ConstraintInstance ci = new ConstraintInstance(assetList);
		ci.setNext(first);
		first = ci;
		count++;
	}

	public int getCount() {
		return count;
	}

	public IQueryList intersectAll() throws NoSuchFieldException, AssetException {
		IQueryList result;
		switch (type) {
			case TYPE_INTERSECTION:
				// No operands gives null, while a single operand is returned as is, without
				// copying.
				if (count == 0){
					// should never happen
					return null;
				} else if (count == 1) {
					// one operand is special case...just return that
					return first.getList();
				}
				
				// try to figure out the smallest list to use as a base set
				ConstraintInstance lastPtr;
				ConstraintInstance bestPtr = null;
				int bestSize = 0;
				for (lastPtr = first; lastPtr != null; lastPtr = lastPtr.getNext()) {
					// The smallest list becomes the base. Only its rows are probed against the
					// other operands' hashes.
					if (bestPtr == null || lastPtr.getList().getResults().numRows() < bestSize) {
						bestSize = lastPtr.getList().getResults().numRows();
						bestPtr = lastPtr;
					}
				}
	
				// we make two passes, first one to determine result set
				// size, second pass actually computes and returns them.
				// this is sort of costly, but is faster than not knowing
				// in advance and re-allocating results if we run out of space.
				// That would create too much memory thrashing if there are
				// a lot of elements.				
				IList list;
				ConstraintInstance ci;
				int i;
				int intersectionCount = 0;
				boolean listHasConfidence;
				String assetID;
				ConfidenceAssetList al;
				list = bestPtr.getList().getResults();
				listHasConfidence = (list.numColumns() > 1);
				// The first pass only counts matches, so the result is allocated at its exact
				// size.
				for (i = 0; list.moveToRow(3, i+1); i++) {
					assetID = list.getValue(ASSETID);
					for (ci = first; ci != null; ci = ci.getNext()) {
						// ci ends as null only when every other operand holds the id.
						if (ci != bestPtr && ci.inHash(assetID) == 0.0) {
							break;
						}
					}
					if (ci == null) {
						intersectionCount++;
					}
				}				
				al = new ConfidenceAssetList(intersectionCount);
				intersectionCount = 0;
				for (i = 0; list.moveToRow(3, i+1); i++) {
					double confidence;
					assetID = list.getValue(ASSETID);
					if (listHasConfidence) {
						try {
							confidence = Double.valueOf(list.getValue(CONFIDENCE)).doubleValue();
						} catch (NoSuchFieldException e) {
							confidence = 1.0;
						} catch (NumberFormatException e) {							
							confidence = 1.0;
						}
					} else {
						confidence = 1.0;
					}
					// A match keeps the lowest confidence among the base row and the other
					// operands. For example, 0.9, 0.6 and 0.8 give 0.6.
					for (ci = first; ci != null; ci = ci.getNext()) {
						if (ci != bestPtr) {
							double tmpConf = ci.inHash(assetID);
							if (tmpConf == 0.0) {
								break;
							} else if (tmpConf < confidence) {
								confidence = tmpConf;
							}
						}
					}
					if (ci == null) {
						al.setRow(intersectionCount++,assetID,confidence);
					}
				}
				result = QueryListFactory.makeList(al);
				return result;
			case TYPE_UNION:
				// A union of nothing is an empty list, whereas an empty intersection gives null.
				if (count == 0) {
					return QueryListFactory.makeList(new ConfidenceAssetList(0));
				} else if (count == 1) {
					return first.getList();				
				}

				// all operands to a union must be constrained
				for (lastPtr = first; lastPtr != null; lastPtr = lastPtr.getNext()) {
					if (lastPtr.getList() == null) {
						return null;
					}
					// Cursors are rewound because an earlier call may have left them advanced.
					lastPtr.resetIndex();
				}

				// Much easier than intersection!  Assume all asset lists are in order and dups removed
				// We'll loop over the lists doing a merge sort.

				int mergeCount = 0;
				ConfidenceAssetList cal;
				long lowestID;
				double bestConfidence;
				// The merge expects each list sorted ascending by numeric asset id, with no
				// duplicates. Each step takes the lowest head id, keeping the highest confidence
				// on ties, then advances every list sitting at that id. For example, {1,3} and
				// {3,5} give 1, 3, 5.
				while (true) {
					bestPtr = null;
					lowestID = 0;
					bestConfidence = 0.0;
					for (lastPtr = first; lastPtr != null; lastPtr = lastPtr.getNext()) {
						if (!lastPtr.atEnd()) {
							long currentID = lastPtr.getCurrentAssetID();
							double confidence = lastPtr.getCurrentAssetConfidence();
							if (bestPtr == null || currentID < lowestID || (currentID == lowestID && bestConfidence < confidence)) {
								bestPtr = lastPtr;
								lowestID = currentID;
								bestConfidence = confidence;
							}							
						}
					}
					if (bestPtr == null) {
						break;
					}
					mergeCount++;
					for (lastPtr = first; lastPtr != null; lastPtr = lastPtr.getNext()) {
						if (!lastPtr.atEnd()) {						
							if (lastPtr.getCurrentAssetID() == lowestID) {
								lastPtr.nextIndex();
							}
						}
					}
				}
				// The second pass repeats the same merge to fill a list sized by the first pass.
				cal = new ConfidenceAssetList(mergeCount);
				mergeCount = 0;
				for (lastPtr = first; lastPtr != null; lastPtr = lastPtr.getNext()) {
					lastPtr.resetIndex();
				}
				for (;;) {
					bestPtr = null;
					lowestID = 0;
					bestConfidence = 0.0;
					for (lastPtr = first; lastPtr != null; lastPtr = lastPtr.getNext()) {
						if (!lastPtr.atEnd()) {
							long currentID = lastPtr.getCurrentAssetID();
							double confidence = lastPtr.getCurrentAssetConfidence();
							if (bestPtr == null || currentID < lowestID || (currentID == lowestID && bestConfidence < confidence)) {
								bestPtr = lastPtr;
								lowestID = currentID;
								bestConfidence = confidence;
							}
						}
					}
					if (bestPtr == null) {
						break;
					}
					cal.setRow(mergeCount++, Long.toString(lowestID), bestConfidence);
					for (lastPtr = first; lastPtr != null; lastPtr = lastPtr.getNext()) {
						if (!lastPtr.atEnd()) {
							if (lastPtr.getCurrentAssetID() == lowestID) {
								lastPtr.nextIndex();
							}
						}
					}
				}
				result = QueryListFactory.makeList(cal);
				return result;
			default:
				return null;
		}
	}
}
