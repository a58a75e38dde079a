package com.zalralix.gator.jsp.commerceengine;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the CheckconnectionTag.java file 
//
// Method: checkconnection (This method calls the Checkconnection.java file to generate a 
//         cybercash api call)
//
//
//****************************************************************************************

public class Checkconnection extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the checkconnection call, with VARNAME as its only attribute.
   */
  public Checkconnection() {

  	// Create, which extends CommerceUser, also passes 1, so a code is meaningful only together
  	// with its base class.
  	super.setMethod(1);

  }
  
  /**
   * @param  VARNAME       Solution-defined identifier to be used when referencing the 
   *                       connection object in a subsequent call.
   */
  public void setVarname(String myVarname){
    jspParams.setValString("VARNAME", myVarname);
  }
}
