package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the GetparametersTag.java file 
//
// Method: getparameters (This method calls the Getparameters.java file to generate a 
//         cybercash api call)
//
//
//****************************************************************************************
public class Getparameters extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Tag class for the getparameters call.
   */
  public Getparameters() {

  	// Code 7 is the list form of Getparameter (code 8), so it takes LISTVARNAME and no FIELD.
  	super.setMethod(7);

  }

  /**
   * @param  NAME              Solution-defined identifier for the commerceUser object from which a list of parameters is to be obtained.
   */
  public void setName(String myName) {
      jspParams.setValString("NAME", myName);
  }

  /**
   * @param  LISTVARNAME       A local name which can be used to identify the result list
   */
  public void setListvarname(String myListvarname) {
      jspParams.setValString("LISTVARNAME", myListvarname);
  }

}
