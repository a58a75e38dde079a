package com.zalralix.gator.jsp.commerceengine;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the CommitpaymentaccountTag.java file 
//
// Method:commitpaymentaccount (This method calls the Commitpaymentaccount.java file to generate 
//        a cybercash api call)
//
//
//****************************************************************************************

public class Commitpaymentaccount extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the commitpaymentaccount call.
   */
  public Commitpaymentaccount() {

  	// Code 24 pairs with Checkpaymentaccount's 23. Both take the same OBJECT and VARNAME keys.
  	super.setMethod(24);

  }
  	
   /**
    * @param  OBJECT        The name of a commerceUser object, which has the payment account data.  
    *                       This is the default varname for the object, cUser.  All the fields in 
    *                       the payment account must be set in the commerceUser object.
    */
   public void setObject(String myObjectName){
    // Only the object's name is recorded, and its payment fields are not checked here.
    jspParams.setValString("OBJECT",myObjectName);
   }
  
  /**
   * @param  VARNAME       Identifier for payment object. var name which can be used when referencing 
   *                       the payment object. 
   */
  public void setVarname(String myVarname){
    jspParams.setValString("VARNAME",myVarname);
  }
}
