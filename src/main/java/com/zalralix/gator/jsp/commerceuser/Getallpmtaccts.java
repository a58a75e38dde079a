package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the GetallpmtacctsTag.java file 
//
// Method:getallpmtaccts (This method calls the Getallpmtaccts.java file to generate a 
//        cybercash api call)
//
//
//****************************************************************************************

public class Getallpmtaccts extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Tag class for the getallpmtaccts call.
   */
  public Getallpmtaccts() {

  	// Code 19 is passed by no other CommerceUser tag class here.
  	super.setMethod(19);

  }

  /**
   * @param  NAME            Solution-defined identifier for the commerceString object 
   *                         involved in the operation
   */
  public void setName(String myName) {
      jspParams.setValString("NAME", myName);
  }

  /**
   * @param  LISTVARNAME         List data object defining set of commerceString objects
   */
  public void setListvarname(String myListvarname) {
      // The result goes under LISTVARNAME, not VARNAME.
      jspParams.setValString("LISTVARNAME", myListvarname);
  }


}
