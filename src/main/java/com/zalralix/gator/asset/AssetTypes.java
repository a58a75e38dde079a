package com.zalralix.gator.asset;

/**
 * The table names of the asset types.
 * 
 */

public class AssetTypes 
{
  /**
   * public string constants for the asset type tables
   */
  public final static String AttributeTypes =	"AttrTypes";
  /**
   * Values are table names, so changing one points callers at a different table.
   */
  public final static String Segments =			"Segments";
  public final static String Promotions =		"Promotions";
  public final static String AdvancedCollections =	"AdvCols";

  public final static String HistoryFields =		"HFields";
  public final static String ScalarDatums =		"ScalarVals";
  public final static String HistoryDatums =		"HistoryVals";

  public final static String Templates =		"Template";
  public final static String Elements =			"CSElement";
  public final static String FW_AttributeEditor =	"FW_AttributeEditor";

  /**
   * Private so the class is never instantiated; it only holds constants.
   */
  private AssetTypes() {}
}
