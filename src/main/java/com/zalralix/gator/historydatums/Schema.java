/*
 * Constant names of the three history datum attributes used by HistoryDatumManager.
 */
package com.zalralix.gator.historydatums;

public class Schema
{

  public static final String DAttrName = "attrname";
  public static final String DCategory = "category";
  public static final String DFields = "Fields";
}
