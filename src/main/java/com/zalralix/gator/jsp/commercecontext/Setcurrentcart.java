/*
 * Sets CommerceContext method code 7 when built and stores a CART string in jspParams.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Setcurrentcart extends com.zalralix.gator.seed.CommerceContext {
	
	public Setcurrentcart() {
		setMethod(7);
	}
	
	
	public void setCart(String myCart){
	    jspParams.setValString("CART",myCart);
	}
}
