package com.zalralix.gator.assetset;

import COM.FutureTense.Interfaces.IList;

import java.text.Collator;

/**
 * Reads a value/ordinal list once, converts each value, and hands rows back in sorted order
 * through an index array without moving the data.
 */
public class ValueSortList extends ValueSortListBase
{
  /** storage for the converted values, raw strings and ordinals **/
  private String stringArray[];
  private Object objectArray[];
  private double ordinalArray[];

  private boolean sortAscending;
  private int columnType;
  private int indexArray[];
  private int readIndex;
  private int listSize;

  /** constant defining the name of the 'value' column **/
  private static final String VALUE = "value";

  /** constant defining the name of the 'ordinal' column **/
  private static final String ORDINAL = "ordinal";

  /** this makes a sorted list from an incoming IList
      the incoming list must have columns named 'value' and 'ordinal'
  **/
  public ValueSortList(IList originalList,boolean sortAscending,int columnType,
                       Collator collator) 
               throws NoSuchFieldException,NumberFormatException
  {
    this.sortAscending = sortAscending;
    this.columnType = columnType;
    indexArray = null;
    readIndex = 0;

    /* size up the array */
    listSize = originalList.numRows();
    stringArray = new String[listSize];
    objectArray = new Object[listSize];
    ordinalArray = new double[listSize];
    int i = 0;
    // Rows are numbered from 1. Reading stops at the first row that moveToRow refuses; if that
    // happens before numRows, the remaining slots stay null and 0.0.
    while (originalList.moveToRow(3,i+1))
    {
      /* get the ordinal value */
      String ordinalString = originalList.getValue(ORDINAL);
      double val;
      // A missing or empty ordinal counts as 0.0. Any other non-numeric text throws
      // NumberFormatException out of the constructor.
      if (ordinalString==null || ordinalString.length()==0) val = 0.0;
      else val = (new Double(ordinalString)).doubleValue();
    
      /* get the value association **/
      String valueString = originalList.getValue(VALUE);
      // The converted form is what the sort compares; the raw string is kept alongside it for
      // getCurrentString.
      Object valueObject = Ordering.convert(valueString,columnType,collator);

      /* enter data */
      objectArray[i] = valueObject;
      stringArray[i] = valueString;
      ordinalArray[i] = val;

      /* next row */
      i++;
    }
  }

  public int getCount()
  {
    return listSize;
  }
  
  private int Compare(int leftRow,int rightRow)
  {
    // Row numbers here are positions in the data arrays, not positions in indexArray.
    return Ordering.compare(objectArray[leftRow],ordinalArray[leftRow],
                            objectArray[rightRow],ordinalArray[rightRow],
                            columnType,sortAscending);
  }

  /** sort the indices **/
  private void Sort(int startIndex,int indexCount)
  {
    /* single element requires no sort */
    if (indexCount<=1) return;

    /* beginning of rt section */
    int newStart = startIndex + (indexCount>>1);

    /* sizes of the two halves */
    int firstSectionSize = newStart - startIndex;
    int secondSectionSize = startIndex + indexCount - newStart;

    /* sort left side */
    Sort(startIndex,firstSectionSize);
    /* sort right side */
    Sort(newStart,secondSectionSize);

    /* combines */
    while (firstSectionSize!=0 && secondSectionSize!=0)
    {
      int cval = Compare(indexArray[startIndex],indexArray[newStart]);
      if (cval<=0) 
      {
        startIndex++;
        firstSectionSize--;
      } 
      else 
      {
        int insertValue = indexArray[newStart];
        newStart++;
        secondSectionSize--;
        int writeIndex = startIndex;
        startIndex++;
        int writeCount = firstSectionSize;
      
        System.arraycopy(indexArray,writeIndex,
                         indexArray,startIndex,writeCount);
        indexArray[writeIndex] = insertValue;
      }
    }
    return;
  }

  private void DoSort()
  {
    // Sorting restarts the read position at the first sorted row.
    readIndex = 0;

    /* the index array */
    indexArray = new int[listSize];
    for (int i=0;i<listSize;i++) indexArray[i]=i;

    Sort(0,listSize);
  }

  /** read back an object **/
  public Object getCurrentObject()
  {
    // The sort happens lazily, on the first read. Past the end, reads return null, and
    // getCurrentOrdinal returns 0.0.
    if(indexArray==null) DoSort();
    if(readIndex>=listSize) return null;
    return objectArray[indexArray[readIndex]];
  }

  /** read back an object **/
  public String getCurrentString()
  {
    if(indexArray==null) DoSort();
    if(readIndex>=listSize) return null;
    return stringArray[indexArray[readIndex]];
  }

  /** read back an ordinal **/
  public double getCurrentOrdinal()
  {
    if(indexArray==null) DoSort();
    if(readIndex>=listSize) return 0.0;
    return ordinalArray[indexArray[readIndex]];
  }

  /** used for enumeration of objects. **/
  public void nextObject()
  {
    // There is no bounds check; once past the end, the getters report null or 0.0.
    readIndex++;
  }
}
