/*
 * Collects SortItems in a linked list as rows are added, then on the first ordered read copies
 * them into an array and merge-sorts an index array over it, using SortItem.compareTo with the
 * shared SortAttrs. The list is built by prepending, so before sorting the items sit in reverse
 * add order, and equal items keep that order because the merge is stable.
 */
package com.zalralix.gator.assetset;

public class SortList 
{
  private SortItem first;
  private int indexCount;
  private int sortCount;
  private SortItem sortArray[];
  private int sortedIndex[];
  private SortAttrs sortAttrs;

  public SortList(SortAttrs sortAttrs)
  {
    this.sortAttrs = sortAttrs;
    // Every item created by addRow gets this many index slots, read once from the attributes.
    indexCount = sortAttrs.getCount();
    first = null;
    sortCount = 0;
    sortArray = null;
    sortedIndex = null;
  }

  public void finalize() throws Throwable
  {
    SortItem x=first,y;
    while(x!=null)
    {
      y = x.getNext();
      SortItem.releaseHandle(x);
      x=y;
    }
    super.finalize();
  }

  public SortItem addRow(String assetID)
  {
    SortItem rval = SortItem.getHandle(assetID,indexCount);

    rval.setNext(first);
    first = rval;
    sortCount++;
    return rval;
  }

  public int getCount()
  {
    return sortCount;
  }

  private void Sort(int startIndex,int indexCount)
  {
    if (indexCount<=1) return;

    // The first half is the smaller one: a count of 5 starting at 0 gives halves 0-1 and 2-4.
    int newStart = startIndex + (indexCount>>1);

    int firstSectionSize = newStart - startIndex;
    int secondSectionSize = startIndex + indexCount - newStart;

    Sort(startIndex,firstSectionSize);
    Sort(newStart,secondSectionSize);

    while (firstSectionSize!=0 && secondSectionSize!=0)
    {
      SortItem left = sortArray[sortedIndex[startIndex]];
      SortItem right = sortArray[sortedIndex[newStart]];
      int cval = left.compareTo(right,sortAttrs);
      // Ties take the left item, which keeps the sort stable; otherwise the right index moves to
      // the front by shifting the rest of the left half up one slot, so [0,1] with item 1 smaller
      // becomes [1,0].
      if (cval<=0) 
      {
        startIndex++;
        firstSectionSize--;
      } 
      else 
      {
        int insertValue = sortedIndex[newStart];
        newStart++;
        secondSectionSize--;
        int writeIndex = startIndex;
        startIndex++;
        int writeCount = firstSectionSize;
      
        System.arraycopy(sortedIndex,writeIndex,
                         sortedIndex,startIndex,writeCount);
        sortedIndex[writeIndex] = insertValue;
      }
    }
    return;
  }

  private void doSort()
  {
    sortArray = new SortItem[sortCount];
    sortedIndex = new int[sortCount];
    int i=0;

    for(SortItem si = first;
        si!=null;
        si=si.getNext())
    {
      sortedIndex[i] = i;
      sortArray[i++] = si;
    }

    Sort(0,sortCount); 
  }

  public SortItem getOrderedItem(int index)
  {
    if (sortedIndex==null) doSort();
    return sortArray[sortedIndex[index]];
  }
}
