/*
 * Sets Cart method code 40 when built and stores NAME and VARNAME strings in jspParams.
 */
package com.zalralix.gator.jsp.cart;

public class Getuserid extends com.zalralix.gator.seed.Cart {
	
	public Getuserid() {
		setMethod(40);
	}
	
	public void setName(String myName){
	    jspParams.setValString("NAME",myName);
	}
	public void setVarname(String myValue){
	    jspParams.setValString("VARNAME",myValue);
	}
}
