package com.zalralix.gator.jsp.commerceengine;

//******************************************************************************************
// This is the javadoc for the JSP functions defined in the CommituserdataTag.java file 
//
// Method: commituserdata (This method calls the Commituserdata.java file to generate a 
//         cybercash api call)
//
//******************************************************************************************

public class Commituserdata extends com.zalralix.gator.seed.CommerceEngine {
	
  /**
   * Tag class for the commituserdata call.
   */
  public Commituserdata() {
  	// Code 12 pairs with Checkuserdata's 11. Both take the same OBJECT and VARNAME keys.
  	super.setMethod(12);
  }
  	
  /**
   * @param  OBJECT        Solution-defined identifier for commerceUser object with user profile 
   *                       data to be validated
   */
  public void setObject(String myObject) {
    jspParams.setValString("OBJECT", myObject);
  }
  /**
   * @param  VARNAME      Identifier to be used when referencing the result status object in a 
   *                      subsequent call.
   */
  public void setVarname(String myVarname) {
    jspParams.setValString("VARNAME", myVarname);
  }
}
