package com.zalralix.gator.jsp.commerceengine;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the GetcurrencycodeTag.java file 
//
// Method: getcurrencycode (This method calls the Getcurrencycode.java file to generate a 
//         cybercash api call)
//
//
//****************************************************************************************

public class Getcurrencycode extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the getcurrencycode call.
   */
  public Getcurrencycode() {

  	// Code 5. Roundforcurrency takes STOREID and VARNAME as well, under code 6.
  	super.setMethod(5);

  }
  	
  /**
   * @param  STOREID        Identifies store for which to get currency code
   */
  public void setStoreid(String myVarname) {
    // The store identifier goes under STOREID as given.
    jspParams.setValString("STOREID", myVarname);
  }
  	
  /**
   * @param  VARNAME        Solution-defined identifier to be used when referencing the 
   *                        result currency code object in a subsequent call.
   */
  public void setVarname(String myVarname) {
    jspParams.setValString("VARNAME", myVarname);
  }
}
