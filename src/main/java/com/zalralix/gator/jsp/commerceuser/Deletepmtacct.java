package com.zalralix.gator.jsp.commerceuser;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the DeletepmtacctTag.java file 
//
// Method: deletepmtacct (This method calls the Deletepmtacct.java file to generate a 
//         cybercash api call)
//
//
//****************************************************************************************

public class Deletepmtacct extends com.zalralix.gator.seed.CommerceUser {

  /**
   * Tag class for the deletepmtacct call.
   */
  public Deletepmtacct() {

  	// Code 22 is unique among the CommerceUser tags here.
  	super.setMethod(22);

  }

    /**
     * @param  NAME            Solution-defined identifier for the payment commerceString object 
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
    		// This may equal NAME. Both keys are recorded independently.
    		jspParams.setValString("VARNAME", myVarname);
  	}
  
    /**
     * @param  ID              Identifier for current payment account to delete 
     */
  	public void setId(String myId) {
		// The account goes under ID here, whereas Deletepaymentaccount uses ACCOUNTID.
		jspParams.setValString("ID", myId);
  	}

}
