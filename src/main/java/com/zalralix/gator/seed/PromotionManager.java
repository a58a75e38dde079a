package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.IPromotionManager;

import java.util.Hashtable;

/**
 * Tag handler for the promotion manager. It supports a single tag method, getdiscounts.
 */
public class PromotionManager extends BaseSeedObj
{
 // Magic constants
 static final int getdiscounts = 2;
 
 // Hashtable of supported methods
 static Hashtable mMethods = new Hashtable();

 // Static initializer to construct the hashtable of commands.
 static {
  // The number 2 only has to match the case label in worker. No method is registered as 1.
  mMethods.put("getdiscounts", new Integer(getdiscounts));
 }
 
 // Process one of the above commands
 protected String worker(ICS ics, Object pObj, FTValList pVL, FTValList pRes) throws Exception
 {
  IPromotionManager promo = (IPromotionManager)pObj;

  switch (mMethod) {
   case getdiscounts: {
    // ASSETS is required. The list is wrapped as a query list before it is passed to the manager.
    IList assets = getRequiredList(ics, pVL, "ASSETS");
    String rVarName = getRequiredString(pVL, "LISTVARNAME");
    IQueryList l = promo.getDiscountRulesetIDs(QueryListFactory.makeList(assets));
    // Only the result rows of the returned query list are registered, under LISTVARNAME.
    ics.RegisterList(rVarName, l.getResults());
    break;
   }
    
   default: 
    throw new Exception("Invalid tag method!");
  }
  return null;
 }

 // Return the Hashtable of method names associated with their numbers.
 protected Hashtable getMethodHash()
 {
  return mMethods;
 }
}
