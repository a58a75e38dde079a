package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the GeterrorsTag.java file 
//
// Method: geterrors (This method calls the Geterrors.java file to generate a cybercash 
//         api call)
//
//
//****************************************************************************************

public class Geterrors extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Tag class for the geterrors call.
   */
  public Geterrors() {

  	// Code 10 is unique among the CommerceUser tags here.
  	super.setMethod(10);

  }

  /**
   * @param  NAME         Optional parameter.  Solution-defined identifier for the 
   *                      commerceUser object for which errors are to be obtained.  If not 
   *                      specified, errors are obtained from the default commerceUser 
   *                      object.
   */
  public void setName(String myName) {
      // Optional. If this is never called, this class stores nothing under NAME and picks no
      // default object itself.
      jspParams.setValString("NAME", myName);
  }

  /**
   * @param  LISTVARNAME  Solution-defined identifier for result list.  To be used when 
   *                      referencing the result in a subsequent call.
   */
  public void setListvarname(String myListvarname) {
  	 // The result list goes under LISTVARNAME.
  	 jspParams.setValString("LISTVARNAME", myListvarname);
  }

}
