/*
 * Holds a filter id and its ordinal position, both set once by the constructor and only read back
 * through the getters; serializable.
 */
package com.zalralix.gator.common;

import java.io.Serializable;

public class TemplateFilterItem implements Serializable {

   private static final long serialVersionUID = -4800849345868438138L;
   
   private String filterID;
   private int ordinal;
   
   public TemplateFilterItem(String _filterID, int _ordinal) {
      filterID = _filterID;
      ordinal = _ordinal;
   }
   
   public String getFilterID() {
      return filterID;
   }
   
   public int getOrdinal() {
      return ordinal;
   }

}
