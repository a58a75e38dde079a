/*
 * Reads and edits the recommendations attached to one IRelatableAssetInstance through four tag
 * methods. A static table maps each name to a code. worker switches on the inherited mMethod,
 * reads the relationship ID, asset type and ID, and the optional filter or confidence from the
 * value list, then calls the matching relationship operation. Only getrecommendations registers a
 * list.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.interfaces.IRelatableAssetInstance;

import java.util.Hashtable;

public class RelatableAssetInstance extends BaseSeedObj
{
 // Magic constants
 static final int getrecommendations = 1;
 static final int removerecommendation = 2;
 static final int clearrecommendations = 3;
 static final int addrecommendation = 4;
 
 // Hashtable of supported methods
 static Hashtable mMethods = new Hashtable();

 // Static initializer to construct the hashtable of commands.
 static {
  mMethods.put("getrecommendations", new Integer(getrecommendations));
  mMethods.put("removerecommendation", new Integer(removerecommendation));
  mMethods.put("clearrecommendations", new Integer(clearrecommendations));
  mMethods.put("addrecommendation", new Integer(addrecommendation));
 }
 
 // Process one of the above commands
 protected String worker(ICS ics, Object pObj, FTValList pVL, FTValList pRes) throws Exception
 {
  // The cast throws ClassCastException if the target object is not an IRelatableAssetInstance.
  IRelatableAssetInstance ria = (IRelatableAssetInstance)pObj;

  switch (mMethod) {
   case getrecommendations : {
    String varname = getRequiredString(pVL, "LISTVARNAME");
    // FILTER is optional, and the possibly null value is passed straight to getAllRelationships.
    String filter = pVL.getValString("FILTER");
    IList l = ria.getAllRelationships(filter);
    ics.RegisterList(varname, l);
    break;
   }
    
   case removerecommendation : {
    String relid = getRequiredString(pVL, "RELID");
    String type = getRequiredString(pVL, "TYPE");
    String id = getRequiredString(pVL, "ID");
    // Removal requires all three of RELID, TYPE and ID.
    ria.deleteRelationship(relid, type, id);
    break;
   }

   case clearrecommendations:
    // FILTER is optional here too and is passed on as read.
    String filter = pVL.getValString("FILTER");
    ria.clearAllRelationships(filter);
    break;
    
   case addrecommendation: {
    String relid = getRequiredString(pVL, "RELID");
    String type = getRequiredString(pVL, "TYPE");
    String id = getRequiredString(pVL, "ID");
    // With no CONFIDENCE given, the recommendation is added with confidence 1.0.
    double conf = getOptionalDouble(pVL, "CONFIDENCE", 1.0);
    ria.addRelationship(relid, type, id, conf);
    break;
   }
    
   default: 
    // Reached only when mMethod holds a code with no case here.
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
