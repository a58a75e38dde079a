package com.zalralix.gator.jsp.commerceengine;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the CommitcartTag.java file 
//
// Method:commitcart (This method calls the Commitcart.java file to generate a cybercash 
//        api call)
//
//
//****************************************************************************************

public class Commitcart extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the commitcart call.
   */
  public Commitcart() {

  	// Code 15. Checkcart takes the same STOREID, OBJECT and VARNAME keys with 14, so swapping the
  	// numbers would swap the two tags.
  	super.setMethod(15);

  }

  /**
   * @param  STOREID      The store to which the order should be committed.
   */
  public void setStoreid(String myStoreid){
    jspParams.setValString("STOREID", myStoreid);
  }

  /**
   * @param  OBJECT       The name of a commerceUser object which has all the committee 
   *                      profile data, payment account data, and previously validated 
   *                      gift certificates.   The default object varname "cUser" should be 
   *                      used whenever possible.
   */
  public void setObject(String myObjectName){
    // This is a name such as the default "cUser". The profile, payment and gift certificate data
    // stay in that object.
    jspParams.setValString("OBJECT", myObjectName);
  }

  /**
   * @param  VARNAME      Solution-defined identifier to be used when referencing the 
   *                      result order object in a subsequent call.
   */

  public void setVarname(String myVarname){
    jspParams.setValString("VARNAME",myVarname);
  }
}
