package com.zalralix.gator.jsp.commerceengine;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the RoundforcurrencyTag.java file 
//
// Method: roundforcurrency (This method calls the Roundforcurrency.java file to generate a 
//         cybercash api call)
//
//
//****************************************************************************************

public class Roundforcurrency extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the roundforcurrency call.
   */
  public Roundforcurrency() {

  	// Code 6. It shares STOREID and VARNAME with Getcurrencycode (code 5).
  	super.setMethod(6);

  }
  	
  /**
   * @param  VALUE          A floating point number for which to get a currency value.
   */
  public void setValue(String myValue) {
    // VALUE stays a string. Text like "12.345" is neither parsed nor rounded by this class.
    jspParams.setValString("VALUE", myValue);
  }
  
   /**
   * @param  STOREID       Identifies the store to get the currency code for. A string.
   */
  public void setStoreid(String myStore) {
    jspParams.setValString("STOREID", myStore);
  }
  	
  /**
   * @param  VARNAME        Identifier to solution-defined identifier to be used when 
   *                        referencing the currency object in a subsequent call.
   */
  public void setVarname(String myVarname) {
    jspParams.setValString("VARNAME", myVarname);
  }
}
