/*
 * Exposes the rating ruleset of an IRatedAssetInstance as four tag methods. mMethods maps each
 * name to a code, and worker switches on the inherited mMethod. Depending on the method, it
 * exchanges the ruleset through a named variable or moves its RulesetMap in and out as an ICS
 * object.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IRatedAssetInstance;
import com.zalralix.visitor.interfaces.RulesetMap;

import java.util.Hashtable;

public class RatedAssetInstance extends BaseSeedObj
{
 // Magic constants
 static final int getratingrules = 1;
 /**
  * These codes must equal the numbers registered for their names in mMethods.
  */
 static final int setratingrules = 2;
 static final int getratingrulesetmap = 3;
 static final int setratingrulesetmap = 4;
 
 // Constants used inside seed objects
 protected static final String object = "OBJECT";
 protected static final String objvarname = "OBJVARNAME";
 
 // Hashtable of supported methods
 static Hashtable mMethods = new Hashtable();

 // Static initializer to construct the hashtable of commands.
 static {
  mMethods.put("getratingrules", new Integer(getratingrules));
  mMethods.put("setratingrules", new Integer(setratingrules));
  mMethods.put("getratingrulesetmap", new Integer(getratingrulesetmap));
  mMethods.put("setratingrulesetmap", new Integer(setratingrulesetmap));
 }
 
 // Process one of the above commands
 protected String worker(ICS ics, Object pObj, FTValList pVL, FTValList pRes) throws Exception
 {
  // The cast throws ClassCastException if the target object is not an IRatedAssetInstance.
  IRatedAssetInstance rating = (IRatedAssetInstance)pObj;

  switch (mMethod) {
   case getratingrules:
    rating.getRatingRuleset(ics, getRequiredString(pVL, "VARNAME"));
    break;
    
   case setratingrules:
    rating.setRatingRuleset(ics, getRequiredString(pVL, "VARNAME"));
    break;

   case getratingrulesetmap:
    // The map is stored as an object under the name in OBJVARNAME, not as text.
    ics.SetObj(getRequiredString(pVL, objvarname), rating.getRatingRulesetMap());
    break;
    
   case setratingrulesetmap:
    // Whatever is stored under the name in OBJECT must be a RulesetMap, or the cast fails.
    rating.setRatingRulesetMap((RulesetMap)getRequiredObject(ics, pVL, object));
    break;
    
   default: 
    // Only a code without a case lands here.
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
