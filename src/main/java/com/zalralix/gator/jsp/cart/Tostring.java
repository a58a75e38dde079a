/*
 * Sets Cart method code 36 when built and stores NAME and VARNAME strings in jspParams.
 */
package com.zalralix.gator.jsp.cart;

public class Tostring extends com.zalralix.gator.seed.Cart {
	
	public Tostring() {
		setMethod(36);
	}
	
	
	public void setName(String myName){
	    jspParams.setValString("NAME",myName);
	}
	public void setVarname(String myVarname){
	    jspParams.setValString("VARNAME",myVarname);
	}
	
}
