package com.zalralix.gator.jsp.commerceengine;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the CheckcartTag.java file 
//
// Method:checkcart (This method calls the Checkcart.java file to generate a cybercash
//         api call)
//
//
//****************************************************************************************

public class Checkcart extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the checkcart call. Each setter below only records its string in jspParams;
   * nothing here checks or converts the values.
   */
  public Checkcart() {

  	// No other CommerceEngine tag class here passes 14, so changing it could make this tag send
  	// another tag's code.
  	super.setMethod(14);

  }
  
  /**
   * @param  STOREID       the store identifier
   */
  public void setStoreid(String myStoreid){
     // Passed as given, so an unknown store is not caught by this class.
     jspParams.setValString("STOREID",myStoreid);
  }
  /**
   * @param  OBJECT       the name of the commerceUser object
   *                      which has the profile data.  This is the default profile varname, 
   *                      cUser.  All the fields in the profile must be set in the commerceUser 
   *                      object.
   */

  public void setObject(String myObjectName){
    jspParams.setValString("OBJECT", myObjectName);
  }
  
  /**
   * @param  VARNAME       Solution-defined identifier to be used when referencing the 
   *                       result cart object in a subsequent call.
   */

  public void setVarname(String myVarname){
   jspParams.setValString("VARNAME", myVarname);
  }
}
