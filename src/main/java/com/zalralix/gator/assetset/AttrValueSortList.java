package com.zalralix.gator.assetset;

import COM.FutureTense.Interfaces.IList;

import java.text.Collator;

/**
 * This is the list implementation for AttrValueSortList that abstracts out all
 * of the retrieval, formating, and sorting logic that is needed while
 * performing a sort operation.
 */

public class AttrValueSortList extends ValueSortListBase {
  private String[] stringArray; // string values (if needed)
  private Object[] objectArray; // valud values (if needed and non-null!)
  private long[] idArray; // ids for each row (long version)
  private String[] idStringArray; // ids for each row (string version)

  private double[] ordArray; // ordinals for each row (double version)
  private String[] ordStringArray; // ordinals for each row (string version)

  private AttrDescription desc; // map of types for each attribute
  /**
   * Stays null until the first getCurrent* call, which sorts lazily.
   */
  private int[] indexArray; // array of sort order
  private int readIndex; // rows into the array
  private int listSize; // size of current list

  private static final String ATTRID = "attrid"; // column names
  private static final String VALUE = "value";
  private static final String ORDINAL = "ordinal";

  /**
   * Create a sort list popluate with attribute data from the original list
   * 
   * @param originalList The original data
   * @param attrHash A lookup table for attribute types
   * @param collator A collator used for text values
   * @throws java.lang.NoSuchFieldException invalid column name
   * @throws java.lang.NumberFormatException bad ordinal
   */
  public AttrValueSortList(IList originalList,
                           AttrDescription attrHash,
                           Collator collator) throws NoSuchFieldException,
                                             NumberFormatException {
    desc = attrHash;
    indexArray = null;
    readIndex = 0;
    
    // Arrays are sized from numRows, but the loop stops at the first row moveToRow cannot reach.
    // Any slots past that keep their defaults (null, 0, 0.0).
    listSize = originalList.numRows ();
    stringArray = new String[listSize];
    objectArray = new Object[listSize];
    idArray = new long[listSize];
    idStringArray = new String[listSize];
    ordArray = new double[listSize];
    ordStringArray = new String[listSize];
    
    for (int i = 0 ; originalList.moveToRow (3, i+1) ; ++i) {
      String idString = originalList.getValue (ATTRID); // ID value
      String valueString = originalList.getValue (VALUE); // Value
      String ordinalString = originalList.getValue (ORDINAL); // Ordinal
      // The value is typed by its attribute id. A value that does not parse for that type throws
      // NumberFormatException out of the constructor.
      int columnType = attrHash.getType (idString); // Convert types
      Object valueObject = Ordering.convert (valueString, columnType, collator);
      
        objectArray[i] = valueObject;
        stringArray[i] = valueString;
        // A non-numeric attrid throws NumberFormatException and aborts construction.
        idArray[i] = Long.parseLong (idString);
        idStringArray[i] = idString;
        
        // A null or empty ordinal counts as 0.0; "2.5" becomes 2.5.
        if (ordinalString == null || ordinalString.length () == 0) {
          ordArray[i] = 0.0;
        } else {
          ordArray[i] = new Double (ordinalString).doubleValue ();
        }
        
        ordStringArray[i] = ordinalString;
    }
  }
  
  /**
   * The number of elements in this list
   * @return int row count
   */
  public int getCount () {
    return listSize;
  }

  /**
   * Compare index two elements of the array
   * @param leftRow left row to compare
   * @param rightRow right row to compare
   * @return int a negative, zero, or positive value (just like compareTo)
   */
  private int Compare (int leftRow, int rightRow) {
    // Rows group by numeric attribute id first. Within one attribute they order by ordinal, then
    // by value, and run descending when getOrdering returns 2.
    if (idArray[leftRow] == idArray[rightRow]) {
      return Ordering.compare (objectArray[leftRow], ordArray[leftRow],
                               objectArray[rightRow], ordArray[rightRow],
                               desc.getType (idStringArray[leftRow]),
                               desc.getOrdering (idStringArray[leftRow]) != 2);
    } else if (idArray[leftRow] < idArray[rightRow]) {
      return -1;
    } else {
      return 1;
    }
  }

  /**
   * Inner recursive method for sort
   * @param startIndex start of local set
   * @param indexCount rows in set
   */
  private void Sort (int startIndex, int indexCount) {
    int newStart;
    int firstSectionSize;
    int secondSectionSize;
    int insertValue;
    int cval;
    int writeIndex;
    int writeCount;

    // Trivial case, we're done
    if (indexCount <= 1) {
      return;
    }

    // Figure first partition this section, section at newStart is
    // implied by this one.
    newStart = startIndex + (indexCount >> 1);
    // Split example: start 4, count 5 gives newStart 6, first part 2 rows, second part 3.
    firstSectionSize = newStart - startIndex;
    secondSectionSize = startIndex + indexCount - newStart;

    // Sort the two sub-parts
    Sort (startIndex, firstSectionSize);
    Sort (newStart, secondSectionSize);

    // Merge the two sections. Elegant.
    while (true) {
      if (firstSectionSize == 0 || secondSectionSize == 0) {
        break; // End of merge from one of two sides
      }

      // A tie (cval <= 0) keeps the left row first, so equal rows keep their original order. When
      // either side runs out, the rest is already in place.
      cval = Compare (indexArray[startIndex], indexArray[newStart]);
      if (cval <= 0) {
        startIndex += 1; // Leave first side alone
        firstSectionSize -= 1;
      } else {

        // Move second side to fore ground and propagate
        // first side back.
        insertValue = indexArray[newStart];
        newStart += 1;
        secondSectionSize -= 1;

        // Copy up element one ahead
        writeIndex = startIndex;
        startIndex += 1;
        writeCount = firstSectionSize;
        // The second side's head is inserted at startIndex and the remaining first side shifts one
        // slot right. For values 1,3 | 2 this gives 1,2,3. Each shift copies the whole remaining
        // first side.
        System.arraycopy (indexArray, writeIndex, indexArray, startIndex,
                          writeCount);
        indexArray[writeIndex] = insertValue;
      }
    }
  }

  /**
   * Perform the intial sort operation by building an array of sorted indexes
   */
  private void DoSort () {
    // Sorting always rewinds to the first sorted row.
    readIndex = 0;
    indexArray = new int[listSize];
    for (int i = 0; i < listSize; i++) {
      indexArray[i] = i;
    }
    Sort (0, listSize);
  }

  /**
   * @return Object the sorted value for the current row
   */
  public Object getCurrentObject () {
    // Past the end, object and string getters return null and numeric getters return -1.
    if (indexArray == null) {
      DoSort ();
    }
    if (readIndex >= listSize) {
      return null;
    }
    return objectArray[indexArray[readIndex]];
  }

  /**
   * @return String the sorted value for the current row.
   * <b>*IMPORTANT:*</b> the sort tool uses this to attach values to the data set, so the
   * value as returned from the database is implied
   */
  public String getCurrentString () {
    if (indexArray == null) {
      DoSort ();
    }
    if (readIndex >= listSize) {
      return null;
    }
    return stringArray[indexArray[readIndex]];
  }

  /**
   * @return double the ordinal for the current row
   */
  public double getCurrentOrdinal () {
    if (indexArray == null) {
      DoSort ();
    }
    if (readIndex >= listSize) {
      return -1.0;
    }
    return ordArray[indexArray[readIndex]];
  }

  /**
   * @return String the ordinal (string version) for the current row
   */
  public String getCurrentOrdinalString () {
    if (indexArray == null) {
      DoSort ();
    }
    if (readIndex >= listSize) {
      return null;
    }
    return ordStringArray[indexArray[readIndex]];
  }

  /**
   * @return long the asset ID for the current row
   */
  public long getCurrentAssetID () {
    if (indexArray == null) {
      DoSort ();
    }
    if (readIndex >= listSize) {
      return -1;
    }
    return idArray[indexArray[readIndex]];
  }

  /**
   * @return String the asset ID (string version) for the current row
   */
  public String getCurrentAssetIDString () {
    if (indexArray == null) {
      DoSort ();
    }
    if (readIndex >= listSize) {
      return null;
    }
    return idStringArray[indexArray[readIndex]];
  }

  /**
   * Advance to the next row
   */
  public void nextObject () {
    // This does not trigger the sort. If nextObject runs before any getter, the first getter's
    // sort resets readIndex to 0.
    readIndex++;
  }
}
