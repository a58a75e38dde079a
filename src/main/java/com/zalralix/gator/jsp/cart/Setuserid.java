/*
 * Sets Cart method code 39 when built and stores NAME and USERID strings in jspParams.
 */
package com.zalralix.gator.jsp.cart;

public class Setuserid extends com.zalralix.gator.seed.Cart {
	
	public Setuserid() {
		setMethod(39);
	}
	
	
	public void setName(String myName){
	    jspParams.setValString("NAME",myName);
	}
	public void setUserid(String myValue){
	    jspParams.setValString("USERID",myValue);
	}
}
