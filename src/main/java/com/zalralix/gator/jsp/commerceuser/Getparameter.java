package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the GetparameterTag.java file 
//
// Method:getparameter (This method calls the Getparameter.java file to generate a cybercash 
//        api call)
//
//
//****************************************************************************************

public class Getparameter extends com.zalralix.gator.seed.CommerceUser {


  /**
   * Tag class for the getparameter call, which reads a single FIELD.
   */
  public Getparameter() {

  	// Code 8. Setparameter uses NAME and FIELD with code 6, and Getparameters lists everything
  	// with code 7.
  	super.setMethod(8);

  }

  /**
   * @param  NAME            Solution-defined identifier for the commerceUser object 
   *                         from which the Value and Display String are to be obtained.
   */
  public void setName(String myName) {
      jspParams.setValString("NAME", myName);
  }

  /**
   * @param  VARNAME         Solution-defined identifier referencing result parameter.
   */
  public void setVarname(String myVarname) {
  	 jspParams.setValString("VARNAME", myVarname);
  }

  /**
   * @param  FIELD           Parameter for which data is to be obtained
   */
  public void setField(String myField) {
  	 // One field name per tag. The name is not checked here.
  	 jspParams.setValString("FIELD", myField);
  }

}
