/*
 * Exposes the settings of one IRelationshipInstance as tag methods. These cover selection style,
 * overrideable flag, map type, sort order, the selection ruleset and its map, the SQL query
 * string, the element asset, manual recommendations and the asset types it applies to. worker
 * switches on the inherited mMethod, and paired helpers convert integer settings to and from
 * words, so page code sees text such as "highest" or "children". Lists go through RegisterList,
 * ruleset maps through SetObj, and asset types through a prefix-numbered set of variables.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.interfaces.IRelationshipInstance;
import com.zalralix.visitor.interfaces.RulesetMap;

import java.util.Hashtable;

public class RelationshipInstance extends BaseSeedObj
{
 // Magic constants
 private static final int getselectionstyle = 1;
 /**
  * Private codes; each must equal the number registered for its name in mMethods.
  */
 private static final int setselectionstyle = 2;
 private static final int getsortorder = 3;
 private static final int setsortorder = 4;
 private static final int getselectionruleset = 5;
 private static final int setselectionruleset = 6;
 private static final int getquerystring = 7;
 private static final int setquerystring = 8;
 private static final int getmanualrecommendations = 9;
 private static final int clearmanualrecommendations = 10;
 private static final int addmanualrecommendation = 11;
 private static final int deletemanualrecommendation = 12;
 private static final int getelementasset = 13;
 private static final int setelementasset = 14;
 private static final int sortmanualrecommendations = 15;
 private static final int getoverrideable = 16;
 private static final int setoverrideable = 17;
 private static final int getmaptype = 18;
 private static final int setmaptype = 19;
 private static final int getallassettypes = 20;
 private static final int addassettype = 21;
 private static final int deleteassettype = 22;
 private static final int clearassettypes = 23;
 private static final int setallassettypes = 24;
 private static final int isallassettypes = 25;
 private static final int hasassettype = 26;
 private static final int getselectionrulesetmap = 27;
 private static final int setselectionrulesetmap = 28;
 
 // Constants used inside seed objects
 private static final String ordinal = "ORDINAL";
 /**
  * PREFIX names the variable stem used by getallassettypes. OBJECT and OBJVARNAME carry ruleset
  * maps as ICS objects.
  */
 private static final String bucket = "BUCKET";
 private static final String prefix = "PREFIX";
 protected static final String object = "OBJECT";
 protected static final String objvarname = "OBJVARNAME";
 
 // Hashtable of supported methods
 static Hashtable mMethods = new Hashtable();

 // Static initializer to construct the hashtable of commands.
 static {
  // Registration order differs from code order, which does not matter because lookups go by key.
  mMethods.put("getselectionstyle", new Integer(getselectionstyle));
  mMethods.put("setselectionstyle", new Integer(setselectionstyle));
  mMethods.put("getsortorder", new Integer(getsortorder));
  mMethods.put("setsortorder", new Integer(setsortorder));
  mMethods.put("getselectionruleset", new Integer(getselectionruleset));
  mMethods.put("setselectionruleset", new Integer(setselectionruleset));
  mMethods.put("getquerystring", new Integer(getquerystring));
  mMethods.put("setquerystring", new Integer(setquerystring));
  mMethods.put("getmanualrecommendations", new Integer(getmanualrecommendations));
  mMethods.put("clearmanualrecommendations", new Integer(clearmanualrecommendations));
  mMethods.put("addmanualrecommendation", new Integer(addmanualrecommendation));
  mMethods.put("deletemanualrecommendation", new Integer(deletemanualrecommendation));
  mMethods.put("getelementasset", new Integer(getelementasset));
  mMethods.put("setelementasset", new Integer(setelementasset));
  mMethods.put("sortmanualrecommendations", new Integer(sortmanualrecommendations));
  mMethods.put("getmaptype", new Integer(getmaptype));
  mMethods.put("setmaptype", new Integer(setmaptype));
  mMethods.put("getoverrideable", new Integer(getoverrideable));
  mMethods.put("setoverrideable", new Integer(setoverrideable));
  mMethods.put("getallassettypes", new Integer(getallassettypes));
  mMethods.put("addassettype", new Integer(addassettype));
  mMethods.put("deleteassettype", new Integer(deleteassettype));
  mMethods.put("clearassettypes", new Integer(clearassettypes));
  mMethods.put("setallassettypes", new Integer(setallassettypes));
  mMethods.put("isallassettypes", new Integer(isallassettypes));
  mMethods.put("hasassettype", new Integer(hasassettype));
  mMethods.put("getselectionrulesetmap", new Integer(getselectionrulesetmap));
  mMethods.put("setselectionrulesetmap", new Integer(setselectionrulesetmap));
 }
 
 // Convert selection style
 private String ToStyle(int pSel)
 {
  // Maps stored codes to words: 0 is "random", 1 is "highest", 2 is "first", and any other value
  // gives "unknown".
  switch (pSel) {
   case 0:
    return "random";
    
   case 2:
    return "first";
    
   case 1:
    return "highest";
    
   default:
    return "unknown";
  }
 }

 // Convert selection style
 private int FromStyle(String pSel)
 {
  // Inverse of ToStyle. compareTo returning 0 means an exact, case-sensitive match, so "Highest"
  // gives -1.
  if (pSel.compareTo("random") == 0) {
   return 0;
  }
  if (pSel.compareTo("highest") == 0) {
   return 1;
  }
  if (pSel.compareTo("first") == 0) {
   return 2;
  }
  // -1 is what setselectionstyle passes on for any word it does not recognise.
  return -1;
 }

 // Convert overrideable state
 private String toOverrideable(int pO)
 {
  // 0 maps to "true" and 1 to "false"; keep these codes paired with fromOverrideable.
  switch (pO) {
   case 0:
    return "true";

   case 1:
    return "false";

   default:
    return "unknown";
  }
 }

 // Convert overrideable state
 private int fromOverrideable(String pO)
 {
  // Exact, case-sensitive match only; for example, "TRUE" returns -1.
  if (pO.equals("true")) {
   return 0;
  }
  if (pO.equals("false")) {
   return 1;
  }
  return -1;
 }

 // Convert maptype
 private String toMaptype(int pO)
 {
  // 0 is "children", 1 is "none", and anything else is "unknown".
  switch (pO) {
   case 0:
    return "children";

   case 1:
    return "none";

   default:
    return "unknown";
  }
 }

 // Convert maptype
 private int fromMaptype(String pO)
 {
  // Inverse of toMaptype; any other word gives -1.
  if (pO.equals("children")) {
   return 0;
  }
  if (pO.equals("none")) {
   return 1;
  }
  return -1;
 }

 // Process one of the above commands
 protected String worker(ICS ics, Object pObj, FTValList pVL, FTValList pRes) throws Exception
 {
  IRelationshipInstance relationship = (IRelationshipInstance)pObj;

  switch (mMethod) {
   case getselectionstyle:
    // The stored integer style is converted to its word before being written to VARNAME; for
    // example, 2 writes "first".
    setVar(ics, pVL, "VARNAME", ToStyle(relationship.getSelectionStyle()));
    break;

   case getoverrideable:
    setVar(ics, pVL, "VARNAME", toOverrideable(relationship.getOverrideable()));
    break;

   case getmaptype:
    setVar(ics, pVL, "VARNAME", toMaptype(relationship.getMaptype()));
    break;

   case setselectionstyle:
    // VALUE must be one of the style words, or the setter receives -1. The same holds for the
    // overrideable and map type setters below.
    relationship.setSelectionStyle(FromStyle(getRequiredString(pVL, "VALUE")));
    break;

   case setoverrideable:
    relationship.setOverrideable(fromOverrideable(getRequiredString(pVL, "VALUE")));
    break;

   case setmaptype:
    relationship.setMaptype(fromMaptype(getRequiredString(pVL, "VALUE")));
    break;

   case getsortorder: {
    String listVarName = getRequiredString(pVL, "LISTVARNAME");
    IList res = relationship.getSortOrder();
    ics.RegisterList(listVarName, res);
    break;
   }
    
   case setsortorder: 
    // LIST must name a list known to ICS, and the setter receives it as fetched.
    IList list = getRequiredList(ics, pVL, "LIST");
    relationship.setSortOrder(list);
    break;
    
   case getselectionruleset:
    relationship.getSelectionRuleset(ics, getRequiredString(pVL, "VARNAME"));
    break;

   case setselectionruleset:
    relationship.setSelectionRuleset(ics, getRequiredString(pVL, "VARNAME"));
    break;
    
   case getquerystring:
    setVar(ics, pVL, "VARNAME", relationship.getSQLQueryString());
    break;
    
   case setquerystring:
    // VALUE is optional here, so a missing value is passed on as whatever getValString returns.
    relationship.setSQLQueryString(pVL.getValString("VALUE"));
    break;
    
   case getmanualrecommendations: {
    String listVarName = getRequiredString(pVL, "LISTVARNAME");
    IList res = relationship.getManualRecommendations();
    ics.RegisterList(listVarName, res);
    break;
   }

   case clearmanualrecommendations :
    relationship.clearManualRecommendations();
    break;

   case addmanualrecommendation : {
    String type = getRequiredString(pVL, "TYPE");
    String id = getRequiredString(pVL, "ID");
    // Here confidence defaults to 0 when CONFIDENCE is absent, unlike the 1.0 default used for
    // relatable assets.
    double conf = getOptionalDouble(pVL, "CONFIDENCE", 0);
    // The BUCKET value goes to the ordinal argument. It is optional here, whereas
    // sortmanualrecommendations requires it.
    String ordinal = pVL.getValString("BUCKET");
    relationship.addManualRecommendation(type, id, conf, ordinal);
    break;
   }

   case deletemanualrecommendation : {
    String type = getRequiredString(pVL, "TYPE");
    String id = getRequiredString(pVL, "ID");
    String ordinal = pVL.getValString("BUCKET");
    relationship.deleteManualRecommendation(type, id, ordinal);
    break;
   }

   case getelementasset:
    setVar(ics, pVL, "VARNAME", relationship.getElementAsset());
    break;

   case setelementasset:
    relationship.setElementAsset(pVL.getValString("VALUE"));
    break;

   case sortmanualrecommendations: {
    String listVarName = getRequiredString(pVL, "LISTVARNAME");
    String ordinal = getRequiredString(pVL, "BUCKET");
    // The list returned for the given bucket is registered under LISTVARNAME.
    IList res = relationship.sortManualRecommendations(ordinal);
    ics.RegisterList(listVarName, res);
    break;
   }

   case getallassettypes: {
    // Results are spread across numbered variables. With PREFIX "AT" and types {"a","b"}, this
    // sets ATTotal to "2", AT0 to "a" and AT1 to "b".
    String [] all = relationship.getAllAssetTypes();
    String prefixString = getRequiredString(pVL, prefix);
    if (all == null) {
     // A null array only removes the Total variable; numbered variables set by an earlier call
     // stay set.
     ics.RemoveVar(prefixString + "Total");
    } else {
     ics.SetVar(prefixString + "Total", Integer.toString(all.length));
     for (int i = 00; i < all.length; i++) {
      ics.SetVar(prefixString + i, all[i]);
     }
    }
    break;
   }

   case addassettype:
    relationship.addAssetType(getRequiredString(pVL, "VALUE"));
    break;

   case deleteassettype:
    relationship.deleteAssetType(getRequiredString(pVL, "VALUE"));
    break;

   case clearassettypes:
    relationship.clearAssetTypes();
    break;

   case setallassettypes:
    relationship.setAll();
    break;

   case isallassettypes:
    // The boolean is written as the text "true" or "false", as hasassettype also does.
    setVar(ics, pVL, "VARNAME", relationship.isAll() ? "true" : "false");
    break;

   case hasassettype:
    setVar(ics, pVL, "VARNAME", relationship.hasType(getRequiredString(pVL, "VALUE")) ? "true" : "false");
    break;

   case getselectionrulesetmap:
    // Stores the RulesetMap as an ICS object under the name in OBJVARNAME.
    ics.SetObj(getRequiredString(pVL, objvarname), relationship.getSelectionRulesetMap());
    break;
    
   case setselectionrulesetmap:
    // The object under the name in OBJECT must be a RulesetMap, or the cast fails.
    relationship.setSelectionRulesetMap((RulesetMap)getRequiredObject(ics, pVL, object));
    break;
    
   default: 
    // Reached only for a code with no case here.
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
