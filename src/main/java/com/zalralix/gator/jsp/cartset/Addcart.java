/*
 * Sets CartSet method code 3 when built; setters store NAME, CARTID and CART strings in the
 * inherited jspParams.
 */
package com.zalralix.gator.jsp.cartset;

public class Addcart extends com.zalralix.gator.seed.CartSet {
	
	public Addcart() {
		setMethod(3);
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
