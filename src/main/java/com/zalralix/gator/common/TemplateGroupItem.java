package com.zalralix.gator.common;

import java.io.Serializable;

/**
 * Data structure to hold an a group definition reference.
 *
 *
 */
public class TemplateGroupItem implements Serializable
{

  /**
   * A fixed value keeps serialized items readable across changes to the class.
   */
  private static final long serialVersionUID = 2372367215190122300L;

  private String groupID;
  private boolean requiredFlag;
  private boolean multipleFlag;
  private int ordinal;

  /**
   * Creates an TemplateGroup object with the specified values
   * @param groupID the id of the group for this item
   * @param requiredFlag the required flag
   * @param multipleFlag the multiple flag
   * @param ordinal the ordinal of this information
   */
  public TemplateGroupItem(String groupID, boolean requiredFlag,
      boolean multipleFlag, int ordinal)
  {
    // Fields are set only here and have no setters, so an item does not change after construction.
    this.groupID = groupID;
    this.requiredFlag = requiredFlag;
    this.multipleFlag = multipleFlag;
    this.ordinal = ordinal;
  }

  /**
   * Returns the group id for this item
   * @return the group id
   */
  public String getGroupID()
  {
    return groupID;
  }

  /**
   * Returns the required flag
   * @return the required flag
   */
  public boolean getRequired()
  {
    return requiredFlag;
  }

  /**
   * Returns the multiple flag
   * @return the multiple flag
   */
  public boolean getMultiple()
  {
    return multipleFlag;
  }

  /**
   * Gets the ordinal for this group data
   * @return the ordinal
   */
  public int getOrdinal()
  {
    return ordinal;
  }

}
