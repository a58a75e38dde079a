package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the ModifyTag.java file 
//
// Method:modify (This method calls the Modify.java file to generate a cybercash 
//        api call)
//
//
//****************************************************************************************

public class Modify extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Tag class for the modify call.
   */
  public Modify() {

  	// Code 14 is unique among the CommerceUser tags here.
  	super.setMethod(14);

  }

  /**
   * @param  NAME         Name of the commerceUser object from with parameter list to be 
   *                      modified. If "VARNAME" is not used, the source commerceUser object
   *                      is modified in place.  This parameter must exist, and it must have 
   *                      a varname.
   */
  public void setName(String myName) {
  	 jspParams.setValString("NAME", myName);
  }

  /**
   * @param  VARNAME      Solution-defined identifier for the result commerceUser object. If no varname is 
   *                      specified, commerceUser for NAME is modified in place. 
   */
  public void setVarname(String myVarname) {
  	 // If this setter is never called, nothing goes under VARNAME, which is the case the NAME
  	 // comment describes as an in-place modification.
  	 jspParams.setValString("VARNAME", myVarname);
  }

}
