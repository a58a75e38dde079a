/*
 * Exposes promotion operations as named tag methods. A static table maps each lowercase method
 * name to an integer code, and worker switches on the inherited mMethod code to do three things:
 * pull arguments from the value list, call the matching IPromotionInstance operation, and publish
 * any result into ICS variables, lists or objects. getMethodHash hands the table to the base
 * class, so a name works only if it is registered there and also handled by a case in worker.
 * Every branch shown returns null.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IPromotionInstance;
import com.zalralix.visitor.interfaces.RulesetMap;

import java.util.Hashtable;

public class PromotionInstance extends BaseSeedObj
{
 // Magic constants
 static final int getdiscount = 1;
 /**
  * Codes 1 to 15 are the values worker switches on. Each must stay unique and equal the number
  * stored for its name in mMethods.
  */
 static final int setdiscount = 2;
 static final int addrecommendationoverride = 3;
 static final int removerecommendationoverride = 4;
 static final int getrecommendationoverrides = 5;
 static final int clearrecommendationoverrides = 6;
 static final int cleargoals = 7;
 static final int addgoal = 8;
 static final int deletegoal = 9;
 static final int changegoal = 10;
 static final int getgoals = 11;
 protected static final int getdiscountruleset = 12;
 protected static final int setdiscountruleset = 13;
 protected static final int getdiscountrulesetmap = 14;
 protected static final int setdiscountrulesetmap = 15;
 
 // Constants used inside seed objects
 protected static final String goal = "GOAL";
 /**
  * Argument names read from the value list: GOAL and INDEX for goal edits, and OBJECT and
  * OBJVARNAME for passing ruleset maps as ICS objects.
  */
 protected static final String index = "INDEX";
 protected static final String object = "OBJECT";
 protected static final String objvarname = "OBJVARNAME";
 
 // Hashtable of supported methods
 static Hashtable mMethods = new Hashtable();

 // Static initializer to construct the hashtable of commands.
 static {
  // Runs once at class load. The Hashtable is shared by all instances and is afterwards only
  // returned through getMethodHash.
  mMethods.put("getdiscount", new Integer(getdiscount));
  mMethods.put("setdiscount", new Integer(setdiscount));
  mMethods.put("addrecommendationoverride", new Integer(addrecommendationoverride));
  mMethods.put("removerecommendationoverride", new Integer(removerecommendationoverride));
  mMethods.put("getrecommendationoverrides", new Integer(getrecommendationoverrides));
  mMethods.put("clearrecommendationoverrides", new Integer(clearrecommendationoverrides));
  mMethods.put("cleargoals", new Integer(cleargoals));
  mMethods.put("addgoal", new Integer(addgoal));
  mMethods.put("deletegoal", new Integer(deletegoal));
  mMethods.put("changegoal", new Integer(changegoal));
  mMethods.put("getgoals", new Integer(getgoals));
  mMethods.put("getdiscountruleset", new Integer(getdiscountruleset));
  mMethods.put("setdiscountruleset", new Integer(setdiscountruleset));
  mMethods.put("getdiscountrulesetmap", new Integer(getdiscountrulesetmap));
  mMethods.put("setdiscountrulesetmap", new Integer(setdiscountrulesetmap));
 }
 
 // Process one of the above commands
 protected String worker(ICS ics, Object pObj, FTValList pVL, FTValList pRes) throws Exception
 {
  // The cast throws ClassCastException if the target object is not an IPromotionInstance.
  IPromotionInstance promo = (IPromotionInstance)pObj;

  switch (mMethod) {
   case getdiscount :
    // Makes the same call as getdiscountruleset, so "getdiscount" and "getdiscountruleset" behave
    // alike. VARNAME names the variable the ruleset is exchanged through.
    promo.getDiscountRuleset(ics, getRequiredString(pVL, "VARNAME"));
    break;
    
   case setdiscount :
    promo.setDiscountRuleset(ics, getRequiredString(pVL, "VARNAME"));
    break;
    
   case addrecommendationoverride : {
    String relid = getRequiredString(pVL, "RELID");
    // ASSETTYPE and ASSETID are read without a required check, so either may be null. The
    // relationship ID and the recommended type and ID must be present.
    String type = pVL.getValString("ASSETTYPE");
    String id = pVL.getValString("ASSETID");
    String rtype = getRequiredString(pVL, "RECOMMENDEDTYPE");
    String rid = getRequiredString(pVL, "RECOMMENDEDID");
    // Confidence defaults to 1.0 when CONFIDENCE is absent.
    promo.addOverrideRelationship(relid, type, id, rtype, rid, getOptionalDouble(pVL, "CONFIDENCE", 1.0));
    break;
   }

   case removerecommendationoverride : {
    String relid = getRequiredString(pVL, "RELID");
    String type = pVL.getValString("ASSETTYPE");
    String id = pVL.getValString("ASSETID");
    String rtype = getRequiredString(pVL, "RECOMMENDEDTYPE");
    String rid = getRequiredString(pVL, "RECOMMENDEDID");
    promo.deleteOverrideRelationship(relid, type, id, rtype, rid);
    break;
   }

   case clearrecommendationoverrides: {
    // RELID is optional here, and whatever getValString returns, possibly null, goes straight to
    // the promotion.
    String relid = pVL.getValString("RELID");
    promo.clearAllOverrideRelationships(relid);
    break;
   }

   case getrecommendationoverrides : {
    String relid = pVL.getValString("RELID");
    String varname = getRequiredString(pVL, "LISTVARNAME");
    // The overrides list is registered under LISTVARNAME so later page code can read it by that
    // name.
    ics.RegisterList(varname, promo.getAllOverrideRelationships(relid));
    break;
   }

   case cleargoals :
    promo.clearAllGoals();
    break;
    
   case addgoal :
    // addGoal returns an int, which is turned into decimal text and stored in the variable named
    // by VARNAME; a return of 3 stores "3".
    setVar(ics, pVL, "VARNAME", Integer.toString(promo.addGoal(getRequiredString(pVL, goal))));
    break;

   case deletegoal :
    // INDEX must parse as an integer, and the same field selects the goal to replace in
    // changegoal.
    promo.deleteGoal(getRequiredInteger(pVL, index));
    break;

   case changegoal:
    promo.changeGoal(getRequiredInteger(pVL, index), getRequiredString(pVL, goal));
    break;

   case getgoals: {
    ics.RegisterList(getRequiredString(pVL, "LISTVARNAME"), promo.getAllGoals());
    break;
   }
    
   case getdiscountruleset:
    promo.getDiscountRuleset(ics, getRequiredString(pVL, "VARNAME"));
    break;

   case setdiscountruleset:
    promo.setDiscountRuleset(ics, getRequiredString(pVL, "VARNAME"));
    break;
    
   case getdiscountrulesetmap:
    // Stores the RulesetMap as an ICS object under the name given in OBJVARNAME, not as a string
    // variable.
    ics.SetObj(getRequiredString(pVL, objvarname), promo.getDiscountRulesetMap());
    break;
    
   case setdiscountrulesetmap:
    // The object looked up from OBJECT is cast to RulesetMap, so any other type fails with
    // ClassCastException.
    promo.setDiscountRulesetMap((RulesetMap)getRequiredObject(ics, pVL, object));
    break;
    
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
