package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.IRelatableAssetManager;

import java.util.Hashtable;

/**
 * Tag handler for the relatable asset manager. It finds recommendations for a list of assets under
 * one relationship.
 */
public class RelatableAssetManager extends BaseSeedObj
{
 // Magic constants
 static final int getrecommendations = 1;
 
 // Hashtable of supported methods
 static Hashtable mMethods = new Hashtable();

 // Static initializer to construct the hashtable of commands.
 static {
  mMethods.put("getrecommendations", new Integer(getrecommendations));
 }
 
 // Process one of the above commands
 protected String worker(ICS ics, Object pObj, FTValList pVL, FTValList pRes) throws Exception
 {
  IRelatableAssetManager ram = (IRelatableAssetManager)pObj;

  switch (mMethod) {
   case getrecommendations: {
    // ASSETS, LISTVARNAME and RELID are all required. A missing one fails before the manager is
    // called.
    IList assets = getRequiredList(ics, pVL, "ASSETS");
    String rVarName = getRequiredString(pVL, "LISTVARNAME");
    String relid = getRequiredString(pVL, "RELID");
    ITypedQueryList tql = ram.locateRecommendations(QueryListFactory.makeList(assets), relid);
    // Only the result rows of the inner query list are registered. The typed wrapper is dropped.
    ics.RegisterList(rVarName, tql.getQueryList().getResults());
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
