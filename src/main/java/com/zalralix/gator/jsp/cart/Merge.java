/*
 * Sets Cart method code 33 when built and stores NAME and CART strings in jspParams.
 */
package com.zalralix.gator.jsp.cart;

public class Merge extends com.zalralix.gator.seed.Cart {
	
	public Merge() {
		setMethod(33);
	}
	
	public void setName(String myName){
	    jspParams.setValString("NAME",myName);
	}
	public void setCart(String myCart){
	    jspParams.setValString("CART",myCart);
	}
}
