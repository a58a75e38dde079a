/*
 * Sets Cart method code 35 when built and stores NAME and LISTVARNAME strings in the inherited
 * jspParams.
 */
package com.zalralix.gator.jsp.cart;

public class Gettransactionids extends com.zalralix.gator.seed.Cart {
	
	public Gettransactionids() {
		setMethod(35);
	}
	
	public void setName(String myName){
	    jspParams.setValString("NAME",myName);
	}
	public void setListvarname(String myListvarname){
	    jspParams.setValString("LISTVARNAME",myListvarname);
	}
}
