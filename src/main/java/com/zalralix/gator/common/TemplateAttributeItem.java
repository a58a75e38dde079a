/*
 * Holds one template attribute's asset id, required flag and ordinal; TemplateAssetInstance stores
 * these by id and reads them back when writing lists.
 */
package com.zalralix.gator.common;

import java.io.Serializable;

public class TemplateAttributeItem implements Serializable 
{
   private static final long serialVersionUID = -2995453359100828646L;
   private String attributeID;
   private boolean requiredFlag;
   private int ordinal;
   
   /**
    * Fields are set only here and have no setters, so an entry changes by being replaced.
    */
   public TemplateAttributeItem(String attributeID, boolean requiredFlag, int ordinal) 
   {
      this.attributeID = attributeID;
      this.requiredFlag = requiredFlag;
      this.ordinal = ordinal;
   }
   
   public String getAttributeID() 
   {
      return attributeID;
   }
   
   public boolean getRequired() 
   {
      return requiredFlag;
   }
   
   public int getOrdinal() 
   {
      return ordinal;
   }
                  
}
