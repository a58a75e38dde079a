package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

//
//		RelationshipList extends TSL with addition of confidence values
//
//			columns:
//				relationshipid
//				assettype			
//				assetid			
//				confidence
//			
//		ON IList: overides "clone" functions

public class RelationshipList extends TripleStringList
	{
	
	// CONSTANTS
	private static final String RELATIONSHIPID = "relationshipid";
	private static final String ASSETTYPE = "assettype";
	private static final String ASSETID = "assetid";
	private static final String CONFIDENCE = "confidence";
	
	// MEMBERS
	protected double[] confidences;

	//
	//		RelationshipList()	--	Constructor
	//
	public RelationshipList(int count)
		{
		super(count, RELATIONSHIPID, ASSETTYPE, ASSETID);
		// Parallel to the superclass columns and sized with the same row count. Row i's confidence
		// is confidences[i].
		confidences = new double[count];
		}
	
	//
	//		setRow()		--	set a row in this listobj.
	//
	//			PARMS:
	//				i	-	row Number
	//				relid	-	string containing the relationship id
	//				assetType: value[row, 0]
	//				assetID	: value[row, 1]
	//				conf: confidence[row]
	
	public void setRow(int i, String relid, String assetType, String assetID, double conf)
		{
		super.setRow(i, relid, assetType, assetID);
		confidences[i] = conf;
		}

	//
	//		clone() - return a compy of this listobj
	//			PARMS:
	//				newName	- name of the new listobj
	//
	public IList clone(String newName)
		{
		int i;
		// Built as a RelationshipList so the copy keeps the confidence column alongside the three
		// string columns.
		RelationshipList il = new RelationshipList(count);
			
	for(i = 0; i < count; i += 1)
			il.setRow(i, column1Array[i], column2Array[i], column3Array[i], confidences[i]);
		
		il.rename(newName);
		return il;
		}
		
	//
	//		flush()	--	kill this object
	//
	public void flush()
		{
		confidences = null;
		super.flush();
		}
		
	//
	//		getColumnName()	--	return Column name
	//
	public String getColumnName(int i)
	{
		// Confidence takes the index just past the superclass columns, in line with numColumns()
		// below.
		if (i == super.numColumns())
			return CONFIDENCE;
		else
			return super.getColumnName(i);
	}
	
	//
	//		ON IList: getObject()	--	return the contents of the given column, considered as an object
	//			PARMS:
	//				columnName	- name of the column
	//			RETURNS: an object that represents the contents of the given column name.
	public Object getObject(String columnName) throws NoSuchFieldException
		{
		if (columnName.compareTo(CONFIDENCE) == 0)
			return new Double(confidences[currentRow]);
		else
			return super.getObject(columnName);
		}
		
	//
	//		ON IList: getValue()	--	get a value from this list
	//			PARMS:
	//				columnName		-	name of the column
	//			RETURNS:
	//				string containing the value from the current row.
	public String getValue(String columnName) throws NoSuchFieldException
		{
		if (columnName.compareTo(CONFIDENCE) == 0)
			return Double.toString(confidences[currentRow]);
		else
			return super.getValue(columnName);
		}
	
	//
	//		ON IList: numColumns() - return the number of columns in this list
	//
	public int numColumns()
		{
		// Must stay in step with getColumnName(), which maps the extra index to confidence.
		return 1 + super.numColumns();
		}
	}
