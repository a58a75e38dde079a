package com.zalralix.gator.assetset;

import java.util.Hashtable;

/**
 * This is an attribute holder for an asset in a sorted set of assets, based on a list of attributes. It is
 * used to serve as a "pool" based on the number of values
 * used when sorting by attribute.
 */


public class SortItem {
  /**
   * A static hashtable containing pooled sort items. The keys are Integers that indicate
   * the number of sort columns.
   */
  private static Hashtable sortItemPool = new Hashtable ();
  /**
   * A pointer into the list of pooled sort items for the same number of sort keys
   */
  private SortItem next;
  
  /**
   * A string for the asset id of this object
   */
  private String assetID;
  /**
   * An array of boxed values for comparaitor operations
   */
  private Object[] objectValues;
  /**
   * An array of string values to support "override" feature
   */
  private String[] stringValues;
  /**
   * An array of ordinal values
   */
  private double[] ordinalValues;
  /**
   * The number of columns in this pooled asset
   */
  private int sortColumns;


  
  /**
   * Get the first source handle of a particular size, allocating one if needed
   *
   * @param sortColumns int - the number of columns
   * @return com.zalralix.gator.assetset.SortItem - the new item
   */
  public static synchronized SortItem getHandle (String assetid, int sortColumns) {
    // Free items are kept as one linked chain per column count. Both pool methods are synchronized
    // because the table is static and shared.
    Integer poolKey = new Integer (sortColumns);
    SortItem x = (SortItem) sortItemPool.get (poolKey);
    if (x == null) {
      return new SortItem (assetid, sortColumns);
    } else {
      SortItem next = x.getNext ();
      if (next == null) {
        // The key is removed when its last item is taken, so the next request allocates a new one.
        sortItemPool.remove (poolKey);
      } else {
        sortItemPool.put (poolKey, next);
      }
      // Only the asset id is reset; old column values remain until setValue overwrites every
      // column.
      x.assetID = assetid;
      return x;
    }
  }

  /**
   * Release a sort item by putting it back into the pooled items
   *
   * @param x  com.zalralix.gator.assetset.SortItem - the source handle to add
   */
  public static synchronized void releaseHandle (SortItem x) {
    Integer poolKey = new Integer (x.sortColumns);
    SortItem oldx = (SortItem) sortItemPool.get (poolKey);
    // Pushes onto the chain head. An item must not be released twice or while still in use, since
    // its next link is overwritten.
    x.setNext (oldx);
    sortItemPool.put (poolKey, x);
  }

  
  /**
   * Create a sort item for an asset with the given number of sort columns
   */
  public SortItem (String assetID, int sortColumns) {
    this.sortColumns = sortColumns;
    this.assetID = assetID;
    objectValues = new Object[sortColumns];
    stringValues = new String[sortColumns];
    ordinalValues = new double[sortColumns];
    next = null;
  }

  /**
   * @return the next instance on the list of free nodes
   */
  public SortItem getNext () {
    return next;
  }

  /**
   * Set this sort item to the next reference
   *
   * @param x com.opermarket.gator.assetset.SortItem - the next pointer
   */
  public void setNext (SortItem x) {
    next = x;
  }
  
  /**
   * Set the item at the position given
   *
   * @param colIndex int - the column offset (0 for the first sort column)
   * @param object java.lang.Object - the boxed object instance
   * @param string java.lang.String - the underlying string instance
   */
  public void setValue (int colIndex, Object object, String string, double ordinal) {
    objectValues[colIndex] = object;
    stringValues[colIndex] = string;
    ordinalValues[colIndex] = ordinal;
  }

  /**
   * Get the boxed object instance for a column
   *
   * @param colIndex int - the column index
   * @return java.langObjecti - the boxed object instance for this value
   */
  public Object getObject (int colIndex) {
    return objectValues[colIndex];
  }

  /**
   * Get the unboxed object instance for a column
   *
   * @param colIndex int - the column index
   * @return java.lang.String - the unboxed object instance for this value
   */
  public String getString (int colIndex) {
    return stringValues[colIndex];
  }
  
  /**
   * Get the ordinal  instance for a column
   *
   * @param colIndex int - the column index
   * @return java.lang.double - the ordinal instance for this value
   */
  public double getOrdinal (int colIndex) {
    return ordinalValues[colIndex];
  }

  /**
   * Get the asset id
   *
   * @return java.lang.String - the asset id
   */
  public String getAssetID () {
    return assetID;
  }

  
  /**
   * Compares this object to another to determine relative placement within a set. Object values
   * and ordinals are used, not the overridden strings.
   *
   * @param right com.opermarket.gator.assetset.SortItem - another pooled object instance
   * @return int - as described in java.util.Compareable/Comparator
   */
  public int compareTo (SortItem right, SortAttrs sortAttrs) {
    int indexCount = sortAttrs.getCount ();
    // The item needs at least getCount() columns. Columns are compared in order and the first
    // non-zero result decides.
    for (int attrIndex = 0; attrIndex < indexCount; ++attrIndex) {
      int cval = Ordering.compare (objectValues[attrIndex], ordinalValues[attrIndex], 
                             right.objectValues[attrIndex], right.ordinalValues[attrIndex],
                             sortAttrs.getSortType (attrIndex), sortAttrs.getAscending (attrIndex));
      if (cval != 0) {
        return cval;
      }
    }

    // Zero means every sort column ties; the asset id does not break ties.
    return 0; // Same item?
  }
}
