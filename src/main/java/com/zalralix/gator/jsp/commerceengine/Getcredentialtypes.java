package com.zalralix.gator.jsp.commerceengine;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the GetcredentialtypesTag.java file 
//
// Method: getcredentialtypes (This method calls the Getcredentialtypes.java file to generate 
//         a cybercash api call)
//
//
//****************************************************************************************

public class Getcredentialtypes extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the getcredentialtypes call.
   */
  public Getcredentialtypes() {

  	// Code 8 is passed by no other CommerceEngine tag class here.
  	super.setMethod(8);

  }
  	
  /**
   * @param  USERID       User's logon name.
   */
  	public void setUserid(String myUserID){
		jspParams.setValString("USERID", myUserID);
  	}
  	
  /**
   * @param  LISTVARNAME   The list of strings representing the user's credential set.
   */
  	public void setListvarname(String myVarname) {
		// The result is named under LISTVARNAME, the key the list-returning tags here use instead
		// of VARNAME.
		jspParams.setValString("LISTVARNAME", myVarname);
  	}
  	
}
