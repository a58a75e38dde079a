/*
 * Sets CommerceContext method code 17 when built; setters store LISTVARNAME, ENDDATE and STARTDATE
 * strings in jspParams, and the dates are kept as unparsed text here.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Getabandonedcartsessions extends com.zalralix.gator.seed.CommerceContext {
	
	public Getabandonedcartsessions() {
		setMethod(17);
	}
	
	
	public void setListvarname(String myListvarname){
	    jspParams.setValString("LISTVARNAME",myListvarname);
	}
	public void setEnddate(String myEnddate){
	    jspParams.setValString("ENDDATE",myEnddate);
	}
	public void setStartdate(String myStartdate){
	    jspParams.setValString("STARTDATE",myStartdate);
	}
	
}
