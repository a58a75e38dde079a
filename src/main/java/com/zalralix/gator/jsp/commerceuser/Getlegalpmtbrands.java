package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the GetlegalpmtbrandsTag.java file 
//
// Method: getlegalpmtbrands (This method calls the Getlegalpmtbrands.java file to generate 
//         a cybercash api call)
//
//
//****************************************************************************************

public class Getlegalpmtbrands extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Tag class for the getlegalpmtbrands call.
   */
  public Getlegalpmtbrands() {

  	// Code 18 is passed by no other CommerceUser tag class here.
  	super.setMethod(18);

  }

  /**
   * @param  NAME            Solution-defined identifier for the commerceUser object 
   *                         from which the list of brands must come.
   */
  public void setName(String myName) {
      jspParams.setValString("NAME", myName);
  }

  /**
   * @param  LISTVARNAME     List data object representing all payment brand <code>Id</code>s 
   *                         for which the profile has required data
   */
  public void setListvarname(String myListvarname) {
      // The brand list is named under LISTVARNAME, not VARNAME.
      jspParams.setValString("LISTVARNAME", myListvarname);
  }

}
