/*
 * Singly linked list node carrying one IFilter; next stays null until setNext links the following
 * item.
 */
package com.zalralix.gator.common;

import com.zalralix.gator.interfaces.IFilter;

public class FilterListItem {  
   private IFilter myfilter;
   private FilterListItem next;
   public FilterListItem( IFilter x ){
      myfilter  = x;
   }
   
   public  IFilter getFilter() { return(myfilter); }
   public void setNext( FilterListItem next) { 
      this.next = next;
   }
   public  FilterListItem getNext()  { return(next); }
}
