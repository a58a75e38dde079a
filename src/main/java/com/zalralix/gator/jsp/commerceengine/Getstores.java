package com.zalralix.gator.jsp.commerceengine;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the GetstoresTag.java file 
//
// Method: getstores (This method calls the Getstores.java file to generate a cybercash 
//         api call)
//
//
//****************************************************************************************

public class Getstores extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the getstores call.
   */
  public Getstores() {

  	// Code 2. LISTVARNAME is its only key, so no store or user filter is recorded.
  	super.setMethod(2);

  }
  	
  /**
   * @param  LISTVARNAME     Solution-defined identifier to be used when referencing the 
   *                         result of List data object in a subsequent call.
   */
  	public void setListvarname(String myVarname) {
		jspParams.setValString("LISTVARNAME", myVarname);
  	}
}
