/*
 * Pools reusable filters per key as a linked stack of FilterListItem nodes in a static table.
 * getFilterInstance pops the head, or loads a new filter through the filter manager when the pool
 * is empty. freeFilterInstance pushes a filter back. Both methods are synchronized on the class,
 * so changes to the table and its chains happen atomically.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.FilterListItem;

import java.util.Hashtable;

public class FilterFactory
{
  private static Hashtable filterPoolsByKey = new Hashtable();
  private FilterFactory()
  {
  }
  
  synchronized public static IFilter getFilterInstance(ICS ics, String filterKey) throws AssetException 
  {
    FilterListItem ht = (FilterListItem) filterPoolsByKey.get(filterKey);
    if( ht == null ) {
      IFilterManager fm = FilterManagerFactory.make(ics);
      IFilter f = fm.loadFilter( filterKey );
      return f;
    }
    // Example: freeing A and then B under key k leaves k→B→A. A get returns B and leaves k→A, and
    // the key is removed once its last node is taken.
    FilterListItem nextelt = ht.getNext();
    if( nextelt == null ) {
      filterPoolsByKey.remove( filterKey );
    }
    else {
      filterPoolsByKey.put( filterKey, nextelt );    
    }
    IFilter rval = ht.getFilter();
    if( rval == null ) {
      ics.SetErrno(-13050);
      throw new AssetException("Filter '"+filterKey+"' doesn't exist");
    }
    return rval;
  }

  synchronized public static void freeFilterInstance(ICS ics, String filterKey, IFilter filter) 
  {
    FilterListItem ht = new FilterListItem( filter );
    FilterListItem old = (FilterListItem) filterPoolsByKey.get(filterKey);
    ht.setNext( old );
    filterPoolsByKey.put( filterKey, ht );
  }
}
