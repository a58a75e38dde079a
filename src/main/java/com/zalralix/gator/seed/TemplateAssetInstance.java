/*
 * Binds tag methods to an ITemplateAssetInstance object that keeps a template's attributes, parent
 * templates and filters. Each case reads its arguments from vIn, calls one interface method, and
 * either changes the object or writes the answer back: booleans as the strings "true" or "false"
 * through setVar, the ordinal as a decimal string, and lists through RegisterList under
 * LISTVARNAME. The name-to-code table mMethods and the switch in worker must list the same
 * thirteen codes.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.ITemplateAssetInstance;

import java.util.Hashtable;

public class TemplateAssetInstance extends BaseSeedObj
{
  final static int addattribute = 1;
  final static int removeattribute = 2;
  final static int checkrequiredattribute = 3;
  final static int getallattributes = 4;
  final static int addparenttemplate = 5;
  final static int checkrequiredparent = 6;
  final static int checkmultipleparent = 7;
  final static int removeparent = 8;
  final static int getallparents = 9;
  final static int getordinal = 10;
  final static int addfilter = 11;
  final static int clearfilters = 12;
  final static int getfilters = 13;
  static Hashtable mMethods = new Hashtable();

  protected final static String ordinal = "ORDINAL";

  static
  {
    mMethods.put("addattribute",new Integer(addattribute));
    mMethods.put("removeattribute",new Integer(removeattribute));
    mMethods.put("checkrequiredattribute",new Integer(checkrequiredattribute));
    mMethods.put("getallattributes",new Integer(getallattributes));
    mMethods.put("addparenttemplate",new Integer(addparenttemplate));
    mMethods.put("checkrequiredparent",new Integer(checkrequiredparent));
    mMethods.put("checkmultipleparent",new Integer(checkmultipleparent));
    mMethods.put("removeparent",new Integer(removeparent));
    mMethods.put("getallparents",new Integer(getallparents));
    mMethods.put("getordinal",new Integer(getordinal));
    mMethods.put("addfilter",new Integer(addfilter));
    mMethods.put("clearfilters",new Integer(clearfilters));
    mMethods.put("getfilters",new Integer(getfilters));
  }

  /**
   * Turns the boolean into lower-case text, so true gives "true" and false gives "false" for tag
   * code to compare as strings.
   */
  private static String ConvertFromBoolean(boolean rval)
  {
      if(rval) return("true");
      else return("false");
  }

  protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut)
    throws Exception
  {
    ITemplateAssetInstance ita = (ITemplateAssetInstance)obj;
    // Scratch values shared by several cases; rval is set only by getordinal.
    boolean requiredFlag, multipleFlag;
    int ordinalFlag;
    String rval;
    switch(mMethod)
    {
     case addattribute:
      {
	String attributeAssetID = getRequiredString(vIn,"ID");
	// REQUIRED is read with a default of false and ORDINAL with a default of 1, so an addattribute
	// call with only ID adds an attribute that is not required, at ordinal 1.
	requiredFlag = getOptionalBoolean(vIn,"REQUIRED",false);
	ordinalFlag = getOptionalInteger(vIn,"ORDINAL",1);
	ita.addAttribute(attributeAssetID,requiredFlag,ordinalFlag);
      }
      break;
     case removeattribute:
      {
	String attributeAssetID = getRequiredString(vIn,"ID");
	ita.removeAttribute(attributeAssetID);
      }
      break;
     case checkrequiredattribute:
      {
	String attributeAssetID = getRequiredString(vIn,"ID");
	// The answer reaches the page as text in the variable named by VARNAME, not as a boolean
	// object.
	boolean rval2 = ita.getAttributeRequired(attributeAssetID);
	String rvalString = ConvertFromBoolean(rval2);
	setVar(ics,vIn,"VARNAME",rvalString);
      }
      break;
     case getallattributes:
      {
	String listName = getRequiredString(vIn,"LISTVARNAME");
	ics.RegisterList(listName,ita.getAttributeList());
      }
      break;
     case addparenttemplate:
      {
	String templateID = getRequiredString(vIn,"ID");
	requiredFlag = getOptionalBoolean(vIn,"REQUIRED",false);
	// MULTIPLE joins REQUIRED and ORDINAL here, read with defaults of false, false and 1.
	multipleFlag = getOptionalBoolean(vIn,"MULTIPLE",false);
	ordinalFlag = getOptionalInteger(vIn,"ORDINAL",1);
	ita.addParentGroupTemplate(templateID,
			           requiredFlag,
				   multipleFlag,
				   ordinalFlag);
      }
      break;
     case checkrequiredparent:
      {
	String templateAssetID = getRequiredString(vIn,"ID");
	boolean rval2 = ita.getParentGroupRequired(templateAssetID);
	String rvalString = ConvertFromBoolean(rval2);
	setVar(ics,vIn,"VARNAME",rvalString);
      }
      break;
     case checkmultipleparent:
      {
	String templateAssetID = getRequiredString(vIn,"ID");
	boolean rval2 = ita.getParentGroupMultiple(templateAssetID);
	String rvalString = ConvertFromBoolean(rval2);
	setVar(ics,vIn,"VARNAME",rvalString);
      }
      break;
     case removeparent:
      {
	String templateAssetID = getRequiredString(vIn,"ID");
	ita.removeParentGroupTemplate(templateAssetID);
      }
      break;
     case getallparents:
      {
	String listName = getRequiredString(vIn,"LISTVARNAME");
	ics.RegisterList(listName,
			 ita.getParentGroupTemplates());
      }
      break;
     case getordinal:
	// An ordinal of 3, for example, is stored in VARNAME as the string "3".
	rval = Integer.toString(ita.getAttributeOrdinal(
		getRequiredString(vIn,"ID")));
	setVar(ics,vIn,"VARNAME",rval);
	break;
     case addfilter:
	// A filter takes only ID and an ORDINAL that defaults to 1; unlike attributes and parents it
	// has no required flag.
	ita.addFilter(
	    getRequiredString(vIn,"ID"),
	    getOptionalInteger(vIn,"ORDINAL",1));
	break;
     case clearfilters:
	// Needs no arguments.
	ita.clearFilters();
	break;
     case getfilters:
      {
	String listName = getRequiredString(vIn,"LISTVARNAME");
	ics.RegisterList(listName,ita.getFilters());
      }
	break;

     default:
      // Reached when mMethod holds a code that has no case above.
      throw new Exception("Invalid tag method!");
    }
    return(null);
  }
  protected Hashtable getMethodHash()
  {
    return(mMethods);
  }
}
