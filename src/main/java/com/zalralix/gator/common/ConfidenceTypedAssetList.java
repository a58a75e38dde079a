package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

/**

*  Description: Class uses an TypedAssetList as a base, adding a new column for confidence values
*				This will keep a confidence list for each asset.
*/
public class ConfidenceTypedAssetList extends TypedAssetList
{
  /**
   * One confidence per row, so confidenceArray[i] pairs with the type and id of row i. Its size is
   * fixed at construction.
   */
  private double[] confidenceArray;
  private static final String CONFIDENCE = "confidence";
  
  /**
  * Basic constructor, sets up the underlying elements that are in a given AssetList.
  */
  public ConfidenceTypedAssetList(int size)
  {
    super(size);
    confidenceArray = new double[size];
  }

  /**
  * Will set the given row with the assetID id and its confidence.
  * 
  * @param index  index offset into lists
  * @param code  assetType for the row
  * @param id  new assetID to add to the list
  * @param confidence  new confidence value for the given assetID
  */
  public void setRow(int index, String code, String id, double confidence)
  {
    super.setRow(index,code,id);
    // index must be below the constructor size, or this store throws.
    confidenceArray[index] = confidence;				
  }

  // return a clone of this object setting its name to the chosen value.
  public IList clone(String n)
  {
    // The copy is sized to count and carries each row's type, id and confidence.
    ConfidenceTypedAssetList il = new ConfidenceTypedAssetList(count);
    for (int i = 0; i < count; i++)
    {
      il.setRow(i,column1Array[i],column2Array[i],confidenceArray[i]);
    }
    il.rename(n);
    return il;
  }

  public void flush()
  {
    // After flush, the confidence column can no longer be read.
    confidenceArray = null;
    super.flush();
  }

  public String getColumnName(int index)
  {
    // The confidence column sits right after the type and id columns, at index super.numColumns().
    if (index == super.numColumns())
    {
      return CONFIDENCE;
    }
    return super.getColumnName(index);
  }

  public Object getObject(String col) throws NoSuchFieldException
  {
    // The column name must match "confidence" exactly, and the value comes from currentRow.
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
