/*
 * Looks up rating rulesets for a set of assets. worker reads an optional ASSETS list and wraps it
 * as an IQueryList, then asks the IRatedAssetManager for ruleset IDs or for their encoding and
 * registers the results under LISTVARNAME. Both tag methods share that path and differ only in the
 * manager call.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.IRatedAssetManager;

import java.util.Hashtable;

public class RatedAssetManager extends BaseSeedObj
{
 // Magic constants
 static final int getrules = 1;
 static final int getencoding = 2;
 
 // Hashtable of supported methods
 static Hashtable mMethods = new Hashtable();

 // Static initializer to construct the hashtable of commands.
 static {
  mMethods.put("getrules", new Integer(getrules));
  mMethods.put("getencoding", new Integer(getencoding));
 }
 
 /**
  * Returns null when the field yields no list; otherwise it wraps the IList through
  * QueryListFactory.
  */
 protected IQueryList getOptionalQueryList(ICS ics, FTValList pVL, String pField) throws Exception {
  IList l = getOptionalList(ics, pVL, pField);
  if (l == null) {
   // Null is passed on unchanged, so the manager call receives null when ASSETS is absent.
   return null;
  }
  return QueryListFactory.makeList(l);
 }
 
 // Process one of the above commands
 protected String worker(ICS ics, Object pObj, FTValList pVL, FTValList pRes) throws Exception
 {
  IRatedAssetManager ratings = (IRatedAssetManager)pObj;

  switch (mMethod) {
   case getrules: {
    // LISTVARNAME is read first, so a missing name fails before any list lookup.
    String rVarName = getRequiredString(pVL, "LISTVARNAME");
    IQueryList l = getOptionalQueryList(ics, pVL, "ASSETS");
    IQueryList r = ratings.getRulesetIDs(l);
    // Only the results list of the returned query list is registered.
    ics.RegisterList(rVarName, r.getResults());
    break;
   }
    
   case getencoding: {
    String rVarName = getRequiredString(pVL, "LISTVARNAME");
    IQueryList l = getOptionalQueryList(ics, pVL, "ASSETS");
    // Same flow as getrules; only the manager method differs.
    IQueryList r = ratings.getRulesetEncoding(l);
    ics.RegisterList(rVarName, r.getResults());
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
