package com.zalralix.gator.jsp.commerceengine;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the GetordersTag.java file 
//
// Method: getorders (This method calls the Getorders.java file to generate a cybercash 
//         api call)
//
//
//****************************************************************************************

public class Getorders extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the getorders call. Its only keys are LIST and PREFIX.
   */
  public Getorders() {

  	 // Code 17 is passed by no other CommerceEngine tag class here.
  	 super.setMethod(17);
  }

  /**
   * @param  LIST          A list of order numbers for which order summaries should be obtained.
   *                       This can also be from a list created from a call to the 
   *                       <p><cecom:getordersummaries> tag.
   */
  public void setList(String myListName){
    // The string goes under LIST exactly as written in the tag.
    jspParams.setValString("LIST", myListName);
  }
  
  /**
   * @param  PREFIX         If you set the DATA tag to TRUE, you can specify a prefix for each 
   *                        variable name. This is an optional solution-specified name prefix. 
   *                        The same prefix will be applied to all variable names. 
   */
  public void setPrefix(String myVarname){
    // Optional. If this setter is never called, this class stores nothing under PREFIX.
    jspParams.setValString("PREFIX", myVarname);
  }
  
}
