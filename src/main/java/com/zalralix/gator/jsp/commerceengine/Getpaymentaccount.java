package com.zalralix.gator.jsp.commerceengine;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the GetpaymentaccountTag.java file 
//
// Method:getpaymentaccount (This method calls the Getpaymentaccount.java file to generate a 
//        cybercash api call)
//
//
//****************************************************************************************

public class Getpaymentaccount extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the getpaymentaccount call.
   */
  public Getpaymentaccount() {

  	// Code 26 is passed by no other CommerceEngine tag class here.
  	super.setMethod(26);

  }
  	
  /**
   * @param  ACCOUNTID      Identifier returned from an earlier call to Getpaymentaccountsummary or 
   *                        Createpaymentaccount
   */
  public void setAccountid(String myVarname){
    jspParams.setValString("ACCOUNTID", myVarname);
  }
  
  /**
   * @param  OBJVARNAME       Solution-defined identifier for commerceUser object. To be used by  
   *                          Engine call.
   */
  public void setObjvarname(String myObjectName){
   // The result goes under OBJVARNAME, not VARNAME. A value put under VARNAME would be a different
   // key.
   jspParams.setValString("OBJVARNAME", myObjectName);
  }
}
