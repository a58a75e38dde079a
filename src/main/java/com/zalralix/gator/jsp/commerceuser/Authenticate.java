package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the AuthenticateTag.java file 
//
// Method: authenticate (This method calls the Authenticate.java file to generate a cybercash 
//         api call)
//
//
//****************************************************************************************

public class Authenticate extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Tag class for the authenticate call on a commerceUser object.
   */
  public Authenticate() {

  	// Code 16 is unique among the CommerceUser tags here, and Getordersummary's 16 belongs to the
  	// other base class.
  	super.setMethod(16);

  }

  /**
   * @param  NAME        Authenticates user against user profile data with user name
   */
  public void setName(String myName){
  	 jspParams.setValString("NAME", myName);
  }

  /**
   * @param  VARNAME         Solution-defined identifier for Boolean result of the
   *                         authentication.
   */
  public void setVarname(String myVarname){
  	 jspParams.setValString("VARNAME", myVarname);
  }

}
