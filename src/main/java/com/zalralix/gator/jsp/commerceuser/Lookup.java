package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the LookupTag.java file 
//
// Method: lookup (This method calls the Lookup.java file to generate a cybercash 
//         api call)
//
//
//****************************************************************************************

public class Lookup extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Tag class for the lookup call.
   */
  public Lookup() {

  	// Code 15 is passed by no other CommerceUser tag class here.
  	super.setMethod(15);

  }

  /**
   * @param  NAME            Optional parameter.  Solution-defined identifier for the 
   *                         commerceUser object to be looked up.  If not specified, default 
   *                         commerceUser object is used.
   */
  public void setName(String myName) {
  	 // Optional. If this is never called, this class stores nothing under NAME.
  	 jspParams.setValString("NAME", myName);
  }
  
  /**
   * @param  VARNAME         Solution-defined identifier for the result user object.
   */
  public void setVarname(String myVarname) {
  	 jspParams.setValString("VARNAME", myVarname);
  }

}
