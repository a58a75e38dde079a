package com.zalralix.gator.common;

/** Returned as the result of getAsList calls.
 *  One row corresponds to each asset/asset type pair.  It is possible to have multiple rows
 *  with the same asset but different types.
 */
public class TypedAssetList extends DoubleStringList {
  private final static String ASSSETID = "assetid";
  private final static String ASSSETTYPE = "assettype";


  public TypedAssetList(int rows) {
    // Column order is assettype then assetid, matching the setRow calls in UniqueAssetHash.
    super(rows, ASSSETTYPE,ASSSETID);
  }
}
