package com.zalralix.gator.jsp.commerceengine;

//******************************************************************************************
// This is the javadoc for the JSP functions defined in the LookupuserdataTag.java file 
//
// Method: lookupuserdata (This method calls the Lookupuserdata.java file to generate a 
//         cybercash api call)
//
//
//******************************************************************************************

public class Lookupuserdata extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the lookupuserdata call.
   */
  public Lookupuserdata() {

  	// Code 9. Getuserdata (code 10) returns under the same OBJVARNAME key but takes the logon name
  	// as USERID.
  	super.setMethod(9);

  }
  	
    
    /**
     * @param  USERNAME     User's logon name
     */
  	public void setUsername(String myUserName){
    	   // The logon name goes under USERNAME here.
    	   jspParams.setValString("USERNAME", myUserName);
  	}
  	
    /**
     * @param  OBJVARNAME   Solution-defined identifier to be used when referencing the 
     *                      retrieved user data in a subsequent call.
     */
  	public void setObjvarname(String myVarname){
   	 	jspParams.setValString("OBJVARNAME", myVarname);
  	}
  	
}
