package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the SetparametersTag.java file 
//
// Method: setparameters (This method calls the Setparameters.java file to generate a 
//         cybercash api call)
//
//
//****************************************************************************************

public class Setparameters extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Tag class for the setparameters call.
   */
  public Setparameters() {

  	// Code 5 is the list form of Setparameter (code 6), so it takes LIST instead of FIELD and
  	// VALUE.
  	super.setMethod(5);

  }

  /**
   * @param  NAME         Solution-defined identifier for the commerceUser object into which 
   *                      the parameters are to be set
   */
  public void setName(String myName) {
  	 jspParams.setValString("NAME", myName);
  }

  /**
   * @param  LIST         A list of strings representing the current parameter list data object 
   *                      from which all the parameters are to be set.
   */
  public void setList(String myList) {
  	 jspParams.setValString("LIST", myList);
  }

}
