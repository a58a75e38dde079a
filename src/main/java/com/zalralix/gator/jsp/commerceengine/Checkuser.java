package com.zalralix.gator.jsp.commerceengine;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the CheckuserTag.java file 
//
// Method: checkuser (This method calls the Checkuser.java file to generate a cybercash 
//         api call)
//
//
//****************************************************************************************

public class Checkuser extends com.zalralix.gator.seed.CommerceEngine {

	 /**
	  * Tag class for the checkuser call. USERNAME, CREDENTIAL, VALUE and VARNAME are each set by a
	  * separate setter.
	  */
	 public Checkuser() {

  		// Code 7 is passed by no other CommerceEngine tag class here.
  		super.setMethod(7);

  	}
  	
     /**
     * @param  USERNAME      User's logon name.
     */
  	public void setUsername(String myUserName) {
		// The logon name goes under USERNAME here, while Deleteuserdata and Getuserdata take it
		// under USERID.
		jspParams.setValString("USERNAME", myUserName);
  	}
  	/**
     * @param  CREDENTIAL    Typically identifies typeof data
     */
  	public void setCredential(String myCredential) {
		jspParams.setValString("CREDENTIAL", myCredential);
  	}
  	/**
     * @param  VALUE         Credential data
     */
  	public void setValue(String myValue) {
		// CREDENTIAL and VALUE are independent setters, and nothing here requires that both are
		// given.
		jspParams.setValString("VALUE", myValue);
  	}
  	/**
     * @param  VARNAME       Solution-defined identifier to be used when referencing the 
     *                       result status object in a subsequent call.
     */
  	public void setVarname(String myVarname) {
		jspParams.setValString("VARNAME", myVarname);
  	}
}
