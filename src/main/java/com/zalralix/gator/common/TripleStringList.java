package com.zalralix.gator.common;

/** 
 *  Just a reduced-functionality shell surrounding the basic TripleStringList
 */
public class TripleStringList extends com.zalralix.basic.common.TripleStringList {

  // This is the constructor for a TripleStringList object. Three String
  // parameters give the three values to be used as the column names for the
  // TripleStringList object.

  public TripleStringList(int rows, String name1, String name2, String name3) {
	// The row count and the three column names are passed unchanged to the base list.
	super(rows, name1, name2, name3);
  }

}
