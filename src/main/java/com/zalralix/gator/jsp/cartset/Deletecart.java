/*
 * Sets CartSet method code 5 when built and stores NAME and CARTID strings in jspParams.
 */
package com.zalralix.gator.jsp.cartset;

public class Deletecart extends com.zalralix.gator.seed.CartSet {
	
	public Deletecart() {
		setMethod(5);
	}
	
	public void setName(String myName){
	    jspParams.setValString("NAME",myName);
	}
	public void setCartid(String myCartid){
	    jspParams.setValString("CARTID",myCartid);
	}
}
