package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the CreatepmtacctTag.java file 
//
// Method: createpmtacct (This method calls the Createpmtacct.java file to generate a 
//         cybercash api call)
//
//
//****************************************************************************************

public class Createpmtacct extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Tag class for the createpmtacct call.
   */
  public Createpmtacct() {

  	// Code 20 is passed by no other CommerceUser tag class here.
  	super.setMethod(20);

  }

  /**
   * @param  NAME            Solution-defined identifier for the commerceString object 
   *                         involved in the operation
   */
  public void setName(String myName) {
  	 jspParams.setValString("NAME", myName);
  }
  
  /**
   * @param  VARNAME         Solution-defined identifier for result of the operation, 
   *                         which is a commerecString object.  This may be the same 
   *                         identifier as the NAME parameter.
   */
  public void setVarname(String myVarname) {
     // This may equal NAME, but the two are still stored under separate keys.
     jspParams.setValString("VARNAME", myVarname);
  }
  
  /**
   * @param  LIST            A list of strings representing the current Payables List data 
   *                         object.
   */
  public void setList(String myList) {
      // The list's string goes under LIST as given.
      jspParams.setValString("LIST", myList);
  }

}
