/*
 * Shared base for the seed tags: holds upper-case argument-name constants used by subclasses and
 * turns string tag arguments into numeric codes. determineMethod and determineOrdering map an
 * absent argument to 0, a known keyword to a small positive code, and anything else to an
 * exception; getTypeName resolves a type name from the argument, then from a property default.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.util.Properties;

//*******************************************************************
// A base seedtag class that contains common argument helpers.
//
//*******************************************************************

public abstract class BaseSeed extends com.zalralix.assetframework.seed.BaseSeed{
	// Variables used by subclasses
	protected static final String typename      = "TYPENAME";
	/**
	 * These constants are argument names looked up in the input list, not argument values.
	 */
	protected static final String relid         = "RELID";
	protected static final String rules         = "RULES";
	protected static final String constraint    = "CONSTRAINT";
	protected static final String counter       = "COUNTER";
	protected static final String argname       = "ARGNAME";
	protected static final String paramname       = "PARAMNAME";
	protected static final String assetid        = "ASSETID";
	protected static final String assettype      = "ASSETTYPE";
	protected static final String assetlist      = "ASSETLIST";
	protected static final String recommendedtype      = "RECOMMENDEDTYPE";
	protected static final String recommendedid      = "RECOMMENDEDID";
	protected static final String required      = "REQUIRED";
	protected static final String multiple      = "MULTIPLE";
	protected static final String cart      = "CART";
	protected static final String defaultrating      = "DEFAULTRATING";
	protected static final String attribute      = "ATTRIBUTE";
	protected static final String confidence      = "CONFIDENCE";
	protected static final String confidencevarname      = "CONFIDENCEVARNAME";
    protected static final String maxcountvarname    = "MAXCOUNTVARNAME";
	protected static final String method      = "METHOD";
	protected static final String assettypes = "ASSETTYPES";
	protected static final String columns = "COLUMNS";
	protected static final String storeid = "STOREID";
	protected static final String description = "DESCRIPTION";
	protected static final String quantity = "QUANTITY";
	protected static final String price = "PRICE";
	protected static final String templatetype = "TEMPLATETYPE";
	  // Determine the method argument
	  public static final int determineMethod(FTValList vIn, String attr)
	    throws Exception
	  {
	    int method = 0;
	    String methodString = vIn.getValString(attr);
	    // An absent argument is not an error and yields 0.
	    if (methodString == null) {
	      method = 0;
	    } else if (methodString.compareTo("first") == 0) {
	      method = 1;
	    } else if (methodString.compareTo("random") == 0) {
	      method = 2;
	    } else if (methodString.compareTo("highest") == 0) {
	      method = 3;
	    } else {
	      throw new Exception("Method value is illegal: '"+methodString + "'");
	    }

	    return method;
	  }

	  // Determine the order argument
	  public static final int determineOrdering(FTValList vIn, String attr)
	    throws Exception
	  {
	    int order = 0;
	    String orderString = vIn.getValString(attr);
	    // Same scheme as determineMethod: absent gives 0, "ascending" 1, "descending" 2, any other
	    // text throws.
	    if (orderString == null) {
	      order = 0;
	    } else if (orderString.compareTo("ascending") == 0) {
	      order = 1;
	    } else if (orderString.compareTo("descending") == 0) {
	      order = 2;
	    } else {
	      throw new Exception("Order value is illegal: '"+orderString + "'");
	    }

	    return order;
	  }

      public static String getTypeName(ICS ics, FTValList vIn, String attributeName) throws Exception {
         String typeName = vIn.getValString(attributeName);

         // Only a missing argument triggers the mwb.defaultattributes property lookup; an argument
         // given as the empty string skips it.
         if (typeName == null)
         {
            typeName = Properties.getProperty(ics, "mwb.defaultattributes");

         }
         // Reached with an empty argument, or when the property is unset or empty; the result is
         // then whatever getRequiredString returns for that argument, e.g. ATTRIBUTE="" skips the
         // property and ends here.
         if (typeName == null || typeName.length() == 0)
         {
            typeName = BaseSeed.getRequiredString(vIn, attributeName);
         }
         return typeName;
      }
}
