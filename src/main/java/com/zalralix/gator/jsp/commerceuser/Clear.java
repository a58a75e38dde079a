package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the ClearTag.java file 
//
// Method: clear (This method calls the Clear.java file to generate a cybercash 
//         api call)
//
//
//****************************************************************************************

public class Clear extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Tag class for the clear call.
   */
  public Clear() {

  	// Code 2. NAME is its only key, so no result name is recorded.
  	super.setMethod(2);

  }

  /**
   * @param  NAME            Solution-defined identifier for commerceUser object to be cleared.
   */
  public void setName(String myName) {
  	 jspParams.setValString("NAME", myName);
  }

}
