package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the SetparameterTag.java file 
//
// Method: setparameter (This method calls the Setparameter.java file to generate a cybercash 
//         api call)
//
//
//****************************************************************************************

public class Setparameter extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Tag class for the setparameter call, which sets a single FIELD.
   */
  public Setparameter() {

  	// Code 6. Getparameter reads with the same NAME and FIELD keys under code 8.
  	super.setMethod(6);

  }

  /**
   * @param  NAME         Solution-defined identifier for the commerceUser object into which 
   *                      the parameters are to be set
   */
  public void setName(String myName) {
  	 jspParams.setValString("NAME", myName);
  }

  /**
   * @param  VALUE        Solution-defined identifier to be used when storing the parameter
   */
  public void setValue(String myValue) {
  	 // The value goes under VALUE as a string, not converted here.
  	 jspParams.setValString("VALUE", myValue);
  }

  /**
   * @param  FIELD        Parameter for which data is to be set.
   */
  public void setField(String myField) {
  	 jspParams.setValString("FIELD", myField);
  }

}
