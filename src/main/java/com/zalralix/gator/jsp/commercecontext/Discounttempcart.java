/*
 * Sets CommerceContext method code 13 when built and stores a CART string in jspParams.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Discounttempcart extends com.zalralix.gator.seed.CommerceContext {
	
	public Discounttempcart() {
		setMethod(13);
	}
	
	
	public void setCart(String myCart){
	    jspParams.setValString("CART",myCart);
	}
}
