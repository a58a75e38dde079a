package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the TostringTag.java file 
//
// Method:tostring (This method calls the Tostring.java file to generate a cybercash 
//        api call)
//
//****************************************************************************************

public class Tostring extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Tag class for the tostring call.
   */
  public Tostring() {

  	// Code 3. Fromstring uses the same NAME and VARNAME keys with code 4.
  	super.setMethod(3);

  }

  /**
   * @param  NAME            Solution-defined identifier for commerceUser object
   */
  public void setName(String myName) {
  	 jspParams.setValString("NAME", myName);
  }
  
  /**
   * @param  VARNAME         Solution-defined identifier for result of the operation, 
   *                         which is a commerecString object.  This may be the same 
   *                         identifier as the NAME parameter.
   */
  public void setVarname(String myVarname) {
  	 // This may equal NAME, and each goes under its own key.
  	 jspParams.setValString("VARNAME", myVarname);
  }

}
