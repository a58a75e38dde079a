/*
 * Returns the commerce context cached on the ICS and creates one on first use from the
 * mwb.commercecontextclass property.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.PropertyClassFactory;

public class CommerceContextFactory
{
  private final static String commerceContextMgrVarName = "_COMMERCECONTEXT_";
  
  private CommerceContextFactory()
  {
  }
  
  static public ICommerceContext getCommerceContext(ICS ics) throws AssetException
  {
    ICommerceContext atm;
    Object x = ics.GetObj(commerceContextMgrVarName);
    // A stored object of another type is treated as absent, so it gets replaced.
    if (x != null && !(x instanceof ICommerceContext)) 
      x = null;
    
    atm = null;
    if (x == null)
    {
      atm = (ICommerceContext) PropertyClassFactory.getObject(ics, "mwb.commercecontextclass");
      if (atm == null)
      {
        ics.SetErrno(-13052);
        throw new AssetException("Missing class property: mwb.commercecontextclass");
      }
      // The ICS is set and initializeIfNeeded runs before the object is stored, so later calls
      // reuse a context that is already initialized.
      atm.setICS(ics);
      atm.initializeIfNeeded();
      ics.SetObj(commerceContextMgrVarName, atm);
    }
    else
    {
      atm = (ICommerceContext)x;
    }
    return atm;
  }
}
