package com.zalralix.gator.jsp.commerceengine;

//******************************************************************************************
// This is the javadoc for the JSP functions defined in the CheckuserdataTag.java file 
//
// Method:checkuserdata (This method calls the Checkuserdata.java file to generate a cybercash 
//        api call)
//
//******************************************************************************************

public class Checkuserdata extends com.zalralix.gator.seed.CommerceEngine {
	
	  /**
	   * Tag class for the checkuserdata call.
	   */
	  public Checkuserdata() {
  		// Code 11. Commituserdata takes the same OBJECT and VARNAME keys with 12, so the two tags
  		// differ only in this number.
  		super.setMethod(11);
  	  }
  	
    /**
     * @param  OBJECT       Solution-defined identifier for commerceUser object with user profile 
     *                      data to be validated
     */
  	public void setObject(String myObject) {
		// An object name passed as given. The profile data is not read here.
		jspParams.setValString("OBJECT", myObject);
  	}
  	/**
     * @param  VARNAME      Solution-defined identifier to be used when referencing the 
     *                      result status object in a subsequent call.
     */
  	public void setVarname(String myVarname) {
		jspParams.setValString("VARNAME", myVarname);
  	}
}
