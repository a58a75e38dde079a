package com.zalralix.gator.jsp.commerceengine;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the CheckpaymentaccountTag.java file 
//
// Method:checkpaymentaccount (This method calls the Checkpaymentaccount.java file to generate 
//        a cybercash api call)
//
//
//****************************************************************************************

public class Checkpaymentaccount extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the checkpaymentaccount call.
   */
  public Checkpaymentaccount() {

  	// Code 23. Commitpaymentaccount takes the same OBJECT and VARNAME keys with 24, so the two
  	// tags differ only in this number.
  	super.setMethod(23);

  }
  /**
   * @param  OBJECT       The name of the commerceUser object, which has the payment account 
   *                      data.  This is the default cUser varname. All the payment account fields 
   *                      must be set in the commerceUser object.
   */

  public void setObject(String myObjectName){
   // This is the object's name, not its data. Nothing here checks that such an object exists.
   jspParams.setValString("OBJECT",myObjectName);
  }
  /**
   * @param  VARNAME       The solution-defined identifier the payment account object will be called 
   *                       in a later call.
   */

  public void setVarname(String myVarname){
    jspParams.setValString("VARNAME",myVarname);
  }
}
