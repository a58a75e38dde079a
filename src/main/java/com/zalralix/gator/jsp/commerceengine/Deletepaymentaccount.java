package com.zalralix.gator.jsp.commerceengine;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the DeletepaymentaccountTag.java file 
//
// Method:deletepaymentaccount (This method calls the Deletepaymentaccount.java file to generate a 
//        cybercash api call)
//
//****************************************************************************************

public class Deletepaymentaccount extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the deletepaymentaccount call. It has no VARNAME setter, so it records no result
   * name.
   */
  public Deletepaymentaccount() {

  	// Code 25 is passed by no other CommerceEngine tag class here.
  	super.setMethod(25);

  }
  	
  /**
   * @param  ACCOUNTID      Identifier of an existing payment method
   */
  
  public void setAccountid(String myObjectName){
   jspParams.setValString("ACCOUNTID", myObjectName);
  }
}
