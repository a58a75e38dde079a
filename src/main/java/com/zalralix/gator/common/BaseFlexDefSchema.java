package com.zalralix.gator.common;

/**
# BaseFlexDefSchema - class to desribe schema for base FlexDefs.<br>
*
*  Description: class contains all constants which represent fields of a FlexDefs.
*				FlexDefs support attribute and filter tables
*/
public class BaseFlexDefSchema
{
  // These represent properties of a FlexDef.
  /**
  * Field represents the prefix in gather to use for gathering the list of <code>AttributeForm</code>'s.
  */
  public static final String FlexDefAttr = "Attributes";
  /**
  * Field represents the prefix in gather to use for gathering the list of <code>GroupForm</code>'s.
  */
  public static final String FlexDefGroup = "Groups";
  /**
  * Field represents the prefix in gather to use for gathering the list of <code>FilterForm</code>'s.
  */
  public static final String FlexDefFilter = "Filters";
}
