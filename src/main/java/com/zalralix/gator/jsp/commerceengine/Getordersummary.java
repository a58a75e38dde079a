package com.zalralix.gator.jsp.commerceengine;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the GetordersummaryTag.java file 
//
// Method: getordersummary (This method calls the Getordersummary.java file to generate a 
//         cybercash api call)
//
//
//****************************************************************************************

public class Getordersummary extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the getordersummary call.
   */
  public Getordersummary() {

  	// Code 16. Authenticate also passes 16, but it extends CommerceUser, not CommerceEngine.
  	super.setMethod(16);

  }

  /**
   * @param  USERID          User's logon name.
   */
  public void setUserid(String myUserid){
    jspParams.setValString("USERID", myUserid);
  }

  /**
   * @param  LIST            Value passed to the engine as the LIST parameter.
   */
  public void setList(String myListName){
    jspParams.setValString("LIST", myListName);
  }
  
  /**
   * @param  STARTDATE     Specifies start date, inclusive, for date range (STARTDATE <= date <= ENDDATE).
   */
  public void setStartdate(String myStartDate){
    // The dates are passed as raw strings. Nothing here parses them or checks STARTDATE <=
    // ENDDATE, so a reversed range is not caught by this class.
    jspParams.setValString("STARTDATE", myStartDate);
  }

  /**
   * @param  ENDDATE       Specifies end date, inclusive, for date range (STARTDATE <= date <= ENDDATE).
   */
  public void setEnddate(String myEndDate){
    jspParams.setValString("ENDDATE", myEndDate);
  }

  /**
   * @param  LISTVARNAME    List of order summaries matching all other constraints. List is 
   *                        sorted by date in descending order.
   */
  public void setListvarname(String myVarname){
    // The result name goes under LISTVARNAME, not VARNAME.
    jspParams.setValString("LISTVARNAME", myVarname);
  }
}
