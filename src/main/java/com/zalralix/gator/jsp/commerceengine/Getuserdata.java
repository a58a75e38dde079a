package com.zalralix.gator.jsp.commerceengine;

//*****************************************************************************************
// This is the javadoc for the JSP functions defined in the GetuserdataTag.java file 
//
// Method: getuserdata (This method calls the Getuserdata.java file to generate a cybercash 
//         api call)
//
//
//*****************************************************************************************

public class Getuserdata extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the getuserdata call.
   */
  public Getuserdata() {

  	// Code 10. Lookupuserdata (code 9) also returns under OBJVARNAME but takes USERNAME instead of
  	// USERID.
  	super.setMethod(10);

  }
  	
  /**
   * @param  USERID       User's logon name.
   */
  public void setUserid(String myUserName){
    jspParams.setValString("USERID", myUserName);
  }
  
  /**
   * @param  OBJVARNAME     Solution-defined identifier to be used when referencing the 
   *                        retrieved user data in a subsequent call.
   */
  public void setObjvarname(String myVarname){
    // The key is OBJVARNAME, not VARNAME.
    jspParams.setValString("OBJVARNAME", myVarname);
  }
  	
}
