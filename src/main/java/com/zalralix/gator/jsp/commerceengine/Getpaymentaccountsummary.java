package com.zalralix.gator.jsp.commerceengine;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the 
// GetpaymentaccountsummaryTag.java file.
//
// Method:getpaymentaccountsummary (This method calls the Getpaymentaccountsummary.java file 
//        to generate a cybercash api call)
//
//****************************************************************************************

public class Getpaymentaccountsummary extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the getpaymentaccountsummary call.
   */
  public Getpaymentaccountsummary() {

  	// Code 22. Deletepmtacct also passes 22, but it extends CommerceUser.
  	super.setMethod(22);

  }
  	
  /**
   * @param  USERID       User's logon name.
   */
  public void setUserid(String myUserID){
    jspParams.setValString("USERID", myUserID);
  }

  /**
   * @param  LISTVARNAME       Solution-defined identifier to be used when referencing the  
   *                           result list data object in a subsequent call.
   */
  public void setListvarname(String myVarname){
    jspParams.setValString("LISTVARNAME", myVarname);
  }  
  	
  /**
   * @param  LIST         List of strings in <name>=<value> format.  Members of the list are 
   *                      used to partition the list of payment accounts.  The following 
   *                      fields can be specified in the list:<UL>
   *     <LI>BillType - Type of account has 1 of 3 values:  CC (credit card), DC (debit card), 
   *						CB (cyberbuck)
   *     <LI>Issuer - Name of credit card issuer - only applies to credit cards
   */
  
  public void setList(String myListName){
    // Each entry has the form name=value, for example "BillType=CC" for credit cards. The string
    // is passed as given, with no format check here.
    jspParams.setValString("LIST", myListName);
  }
    
}
