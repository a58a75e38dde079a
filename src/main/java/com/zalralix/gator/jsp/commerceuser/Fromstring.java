package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the FromstringTag.java file 
//
// Method:fromstring (This method calls the Fromstring.java file to generate a cybercash 
//        api call)
//
//
//****************************************************************************************

public class Fromstring extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Tag class for the fromstring call.
   */
  public Fromstring() {

  	// Code 4. Tostring takes the same NAME and VARNAME keys with code 3.
  	super.setMethod(4);

  }

  /**
   * @param  NAME            Solution-defined identifier for the commerceString object 
   *                         involved in the operation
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
  	 // This may equal NAME, and each is stored under its own key.
  	 jspParams.setValString("VARNAME", myVarname);
  }

}
