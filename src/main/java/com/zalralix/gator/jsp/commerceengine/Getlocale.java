package com.zalralix.gator.jsp.commerceengine;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the GetlocaleTag.java file 
//
// Method: getlocale (This method calls the Getlocale.java file to generate a cybercash 
//         api call)
//
//
//****************************************************************************************

public class Getlocale extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the getlocale call.
   */
  public Getlocale() {

  	// Code 4. OBJVARNAME is the only key, so no store or user is recorded for this call.
  	super.setMethod(4);

  }
  	
  /**
   * @param  VARNAME        Solution-defined identifier to be used when referencing the 
   *                        result locale object in a subsequent call.
   */
  public void setVarname(String myVarname) {
    jspParams.setValString("OBJVARNAME", myVarname);
  }
  	
}
