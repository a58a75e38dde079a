package com.zalralix.gator.jsp.commerceengine;

//******************************************************************************************
// This is the javadoc for the JSP functions defined in the DeleteuserdataTag.java file 
//
// Method:deleteuserdata (This method calls the Deleteuserdata.java file to generate a 
//        cybercash api call)
//
//******************************************************************************************

public class Deleteuserdata extends com.zalralix.gator.seed.CommerceEngine {
	
  /**
   * Tag class for the deleteuserdata call. USERID is its only attribute.
   */
  public Deleteuserdata() {
  		// Code 13. The logon name goes under USERID, not USERNAME as in Checkuser.
  		super.setMethod(13);
  }
  	
  /**
   * @param  USERID      User's logon name
   */
  public void setUserid(String myVarname) {
    jspParams.setValString("USERID", myVarname);
  }
  	
}
