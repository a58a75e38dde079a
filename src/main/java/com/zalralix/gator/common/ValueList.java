package com.zalralix.gator.common;

/** Collects valued objects in a list.
 */
public class ValueList extends DoubleStringList {
  protected final static String VALUE = "value";
  protected final static String ORDINAL = "ordinal";


  public ValueList(int rows) {
    // Columns are value then ordinal, in that order.
    super(rows, VALUE, ORDINAL);
  }
}
