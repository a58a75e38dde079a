package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.FourColumnStringList;

/** Four-column string list of derived relationships with an extra
confidence column.
*/
public class DerivedRelationshipList extends FourColumnStringList {
	protected double confidences[];
	private static final String RELATIONSHIPID = "relationshipid";
	private static final String ASSETTYPE = "assettype";
	private static final String ASSETID = "assetid";
	private static final String CONFIDENCE = "confidence";
	private static final String DERIVED = "derived";

	/**
	@param count The number of rows in the list.
	*/
	public DerivedRelationshipList(int count) {
		// The filter id is stored in the fourth column, "derived".
		super(count, RELATIONSHIPID, ASSETTYPE, ASSETID, DERIVED);
		confidences = new double[count];
	}

	public void setRow(int i, String filterID, String relid, String assetType, String assetID, double conf) {
		// setRow takes the filter id first and moves it to the fourth column.
		super.setRow(i, relid, assetType, assetID, filterID);
		confidences[i] = conf;
	}

	public IList clone(String newName) {
		DerivedRelationshipList il = new DerivedRelationshipList(this.count);
		for (int i=0; i<count; i++) {
			// column4 is passed back as the filter id, so every column keeps its position in the
			// copy.
			il.setRow(i, column4Array[i], column1Array[i], column2Array[i], column3Array[i], confidences[i]);
		}
		il.rename(newName);
		return il;
	}

	/** 
	Force for GC.  Indicate that the List will never be used again.
	Warning: Side effect!!!  apply only to a list that is discarded.
	*/
	@Override
	public void flush() {
		// After flush, reading the confidence of any row fails.
		confidences = null;
		super.flush();
	}

	@Override
	public String getColumnName(int i) {
		// Confidence is the extra column, named at the index equal to the inherited column count.
		if (i == super.numColumns()) {
			return CONFIDENCE;
		} else {
			return super.getColumnName(i);
		}
	}

	@Override
	public Object getObject(String columnName) throws NoSuchFieldException {
		if (columnName.compareTo(CONFIDENCE) == 0) {
			// Reads the current row of the inherited cursor.
			return new Double(confidences[currentRow]);
		} else {
			return super.getObject(columnName);
		}
	}

	@Override
	public String getValue(String columnName) throws NoSuchFieldException {
		if (columnName.compareTo(CONFIDENCE) == 0) {
			return Double.toString(confidences[currentRow]);
		} else {
			return super.getValue(columnName);
		}
	}

	@Override
	public int numColumns() {
		return 1 + super.numColumns();
	}
}
