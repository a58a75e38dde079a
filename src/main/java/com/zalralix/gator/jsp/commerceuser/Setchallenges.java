package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the SetchallengesTag.java file 
//
// Method: setchallenges (This method calls the Setchallenges.java file to generate a 
//         cybercash api call)
//
//
//****************************************************************************************

public class Setchallenges extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Tag class for the setchallenges call.
   */
  public Setchallenges() {

  	// Code 11 is unique among the CommerceUser tags here.
  	super.setMethod(11);

  }

  /**
   * @param  NAME         Specifies name of the commerceUser object for which the password 
   *                      credentials can be validated.  If not specified, commerceUser object 
   *                      with default name is used.
   */
  public void setName(String myName) {
  	 jspParams.setValString("NAME", myName);
  }

  /**
   * @param  LIST         A list of strings representing user-defined password credentials.  
   *                      Members of the list are in Name=Value format.
   */
  public void setList(String myList) {
  	 // Each entry has the form Name=Value. The string is passed as given, so malformed entries are
  	 // not caught by this class.
  	 jspParams.setValString("LIST", myList);
  }

}
