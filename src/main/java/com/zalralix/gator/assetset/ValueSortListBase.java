package com.zalralix.gator.assetset;

/** this defines a class that can return objects sorted based on an ordinal and type **/

public abstract class ValueSortListBase
{
  /** return no. of elements **/
  public abstract int getCount();

  public abstract Object getCurrentObject();
  public abstract String getCurrentString();

  /**
   * Defaults for lists without asset ids or ordinals: -1, null and 0.0 stand for no value.
   */
  public long getCurrentAssetID()
  {
    return -1;
  }

  public String getCurrentAssetIDString()
  {
    return null;
  }

  public double getCurrentOrdinal()
  {
    return 0.0;
  }

  public String getCurrentOrdinalString()
  {
    return null;
  }

  public abstract void nextObject();
}
