/*
 * Sets CartSet method code 4 when built; setters store NAME, CARTID and CART strings in the
 * inherited jspParams.
 */
package com.zalralix.gator.jsp.cartset;

public class Getcart extends com.zalralix.gator.seed.CartSet {
	
	public Getcart() {
		setMethod(4);
	}
	
	public void setName(String myName){
	    jspParams.setValString("NAME",myName);
	}
	public void setCartid(String myCartid){
	    jspParams.setValString("CARTID",myCartid);
	}
	public void setCart(String myCart){
	    jspParams.setValString("CART",myCart);
	}
}
