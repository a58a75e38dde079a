/*
 * Extends a three-column string list (relationship id, asset type, asset id) with three parallel
 * arrays per row: recommended asset type, recommended asset id and confidence. Lookups by name
 * check the three extra columns first and pass any other name to the superclass. Extra column
 * indexes follow the inherited ones.
 */
package com.zalralix.gator.promotions;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.common.TripleStringList;

public class OverrideList extends TripleStringList
{
	protected String[] recoTypes;
	protected String[] recoIDs;
	protected double[] confidences;

	public OverrideList(int count)
	{
		super(count, "relationshipid", "assettype", "assetid");
		recoTypes = new String[count];
		recoIDs = new String[count];
		confidences = new double[count];
	}
	
	public void setRow(int index, String relID, String assetType, String assetID, String recoType, String recoID, double confidence)
	{
		setRow(index, relID, assetType, assetID);
		recoTypes[index] = recoType;
		recoIDs[index] = recoID;
		confidences[index] = confidence;
	}

	public IList clone(String newName)
	{
		// The copy gets each row's six values and then takes the new name.
		OverrideList il = new OverrideList(count);
	
		for(int i = 0; i < count; i++)
		{
			il.setRow(i, column1Array[i], column2Array[i], column3Array[i], recoTypes[i], recoIDs[i], confidences[i]);
		}
			
		il.rename(newName);
		return il;
	}

	public void flush()
	{
		recoTypes = null;
		recoIDs = null;
		confidences = null;
		super.flush();
	}

	public String getColumnName(int i)
	{
		int j = super.numColumns();
	
		if(i < j)
		{
			return super.getColumnName(i);
		}

		// Example: if the base list reports 3 columns, index 4 becomes 1 and names
		// recommendedassetid; indexes past the extras give null.
		i -= j;
	
		if(i == 0)
		{
			return "recommendedassettype";
		}
		
		if(i == 1)
		{
			return "recommendedassetid";
		}
		
		if(i == 2)
		{
			return "confidence";
		}
		
		return null;
	}
	
	public Object getObject(String columnName) throws NoSuchFieldException
	{
		if(columnName.compareTo("recommendedassettype") == 0)
		{
			return recoTypes[currentRow];
		}

		if(columnName.compareTo("recommendedassetid") == 0)
		{
			return recoIDs[currentRow];
		}
		
		if(columnName.compareTo("confidence") == 0)
		{
			// Confidence comes back boxed here and as a decimal string from getValue.
			return new Double(confidences[currentRow]);
		}
		
		return super.getObject(columnName);
	}

	public String getValue(String columnName) throws NoSuchFieldException
	{
		if(columnName.compareTo("recommendedassettype") == 0)
		{
			return recoTypes[currentRow];
		}

		if(columnName.compareTo("recommendedassetid") == 0)
		{
			return recoIDs[currentRow];
		}
		
		if(columnName.compareTo("confidence") == 0)
		{
			return Double.toString(confidences[currentRow]);
		}
		
		return super.getValue(columnName);
	}
	
	public int numColumns()
	{
		return 3 + super.numColumns();
	}
}
