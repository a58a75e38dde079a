/*
 * Sets CommerceContext method code 8 when built and stores a VARNAME string in jspParams.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Getcurrentcart extends com.zalralix.gator.seed.CommerceContext {
	
	public Getcurrentcart() {
		setMethod(8);
	}
	
	
	public void setVarname(String myVarname){
	    jspParams.setValString("VARNAME",myVarname);
	}
}
