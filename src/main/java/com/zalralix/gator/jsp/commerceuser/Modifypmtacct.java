package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the ModifypmtacctTag.java file 
//
// Method: modifypmtacct (This method calls the Modifypmtacct.java file to generate a 
//         cybercash api call)
//
//
//****************************************************************************************

public class Modifypmtacct extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Tag class for the modifypmtacct call.
   */
  public Modifypmtacct() {

  	// Code 21. Createpmtacct (20) and Deletepmtacct (22) also take NAME and VARNAME.
  	super.setMethod(21);

  }

  /**
   * @param  NAME            Solution-defined identifier for the payment commerceString 
   *                         object involved in the operation
   */
  public void setName(String myName) {
	jspParams.setValString("NAME",myName);
  }
  
  /**
   * @param  VARNAME         Solution-defined identifier for result of the operation, 
   *                         which is a commerecString object.  This may be the same 
   *                         identifier as the NAME parameter.
   */
  public void setVarname(String myVarname) {
	// This may equal NAME, and both keys are recorded.
	jspParams.setValString("VARNAME",myVarname);
  }
  
  /**
   * @param  LIST            A list of strings representing the current commerceString object 
   *                         and the new values for the object.  All the elements in the 
   *                         list must be prefixed with name and value tags. Presently, only 
   *                         "Name", and "Value" are valid in the list.  "Nick" is an 
   *                         optional field, and "ID" is mandatory.
   */
  public void setList(String myList) {
	// Passed as one string with no check here that the mandatory ID entry is present or that the
	// entries are well-formed.
	jspParams.setValString("LIST",myList);
  }

}
