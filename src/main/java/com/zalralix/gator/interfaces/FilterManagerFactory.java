/*
 * Returns one FilterManager per ICS, stored under a fixed object name and rebuilt when the stored
 * object is missing or not an IFilterManager.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.FilterManager;

public class FilterManagerFactory
{
  private static final String OBJNAME = "_FilterManager_";
  
  private FilterManagerFactory()
  {
  }
  
  public static IFilterManager make(ICS ics) throws AssetException 
  {
    Object x = ics.GetObj(OBJNAME);
    if (x == null || !(x instanceof IFilterManager)) 
    {
      x = new FilterManager(ics);
      ics.SetObj(OBJNAME, x);
    }
    return (IFilterManager) x;
  }
}
