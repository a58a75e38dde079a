package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.AssetList;

/**

*  Description: Class uses an AssetList as a base, adding a new column for confidence values
*				This will keep a confidence list for each asset.
*/

public class ConfidenceAssetList extends AssetList
{
  /**
   * Holds one confidence per row, so confidenceArray[i] belongs to row i. Its size is fixed in the
   * constructor.
   */
  private double[] confidenceArray;
  private static final String CONFIDENCE = "confidence";
  /**
  * Basic constructor, sets up the underlying elements that are in a given AssetList.
  */
  public ConfidenceAssetList(int size)
  {
    super(size);
    confidenceArray = new double[size];
  }
  /**
  * Will set the given row with the assetID id and its confidence.
  * 
  * @param index  offset to put values at
  * @param assetID  new assetID to add to the list
  * @param confidence  new confidence value for the given assetID
  */
  public void setRow(int index, String assetID, double confidence)
  {
    super.setRow(index,assetID);
    // index must be below the constructor size, or the array store throws.
    confidenceArray[index] = confidence;				
  }

  // return a clone of this object setting its name to the chosen value.
  public IList clone(String n)
  {
    // The copy has size count, not the original capacity, and keeps each row's confidence.
    ConfidenceAssetList il = new ConfidenceAssetList(count);
    for (int i = 0; i < count; i++)
    {
      il.setRow(i,column1Array[i],confidenceArray[i]);
    }
    il.rename(n);
    return il;
  }

  public void flush()
  {
    // After flush, confidence values can no longer be read.
    confidenceArray = null;
    super.flush();
  }

  public String getColumnName(int index)
  {
    // Confidence is the column directly after the base columns, at index super.numColumns().
    if (index == super.numColumns())
    {
      return CONFIDENCE;
    }
    return super.getColumnName(index);
  }

  public Object getObject(String col) throws NoSuchFieldException
  {
    // The column name must match "confidence" exactly, and the value is read at currentRow.
    if (col.compareTo(CONFIDENCE) == 0)
    {
      return new Double(confidenceArray[currentRow]);
    }
    return super.getObject(col);
  }

  public String getValue(String col) throws NoSuchFieldException
  {
    if (col.compareTo(CONFIDENCE) == 0)
    {
      return Double.toString(confidenceArray[currentRow]);
    }
    return super.getValue(col);
  }

  public int numColumns()
  {
    return 1 + super.numColumns();
  }
}
