package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the CreateTag.java file 
//
// Method: create (This method calls the Create.java file to generate a cybercash 
//         api call)
//
//
//****************************************************************************************

public class Create extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Creates new commerceUser object with the specified name.  If no name is specified, 
   * "cUser" is used by default.  If a name is used, its value is enclosed in quotes.  
   * If a name is specified, subsequent calls for this commerceUser must also reference 
   * the object by name.
   *
   */
  public Create() {

  	// Code 1 is passed by no other CommerceUser tag class here.
  	super.setMethod(1);

  }

  /**
   * @param  NAME             Solution-defined identifier for commerceUser object to be defined
   */
  public void setName(String myName) {
  	 // If this is never called, this class stores nothing under NAME. It does not fill in "cUser"
  	 // itself.
  	 jspParams.setValString("NAME", myName);
  }

}
