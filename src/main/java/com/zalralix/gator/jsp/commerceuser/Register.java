package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the RegisterTag.java file 
//
// Method: register (This method calls the Register.java file to generate a cybercash 
//         api call)
//
//
//****************************************************************************************

public class Register extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Tag class for the register call.
   */
  public Register() {

  	// Code 13 is passed by no other CommerceUser tag class here.
  	super.setMethod(13);

  }

  /**
   * @param  NAME         Solution-defined identifier of commerceUser profile to be registered. 
   *                      If no name specified, commerceUser with default name is used.
   */
  public void setName(String myName) {
  	 // If this is never called, this class stores nothing under NAME and sets no default name
  	 // itself.
  	 jspParams.setValString("NAME", myName);
  }

  /**
   * @param  VARNAME      Solution-defined identifier for result of the commerceUser object 
   *                      that has been configured in the commerce engine.
   */
  public void setVarname(String myVarname) {
  	 jspParams.setValString("VARNAME", myVarname);
  }

}
