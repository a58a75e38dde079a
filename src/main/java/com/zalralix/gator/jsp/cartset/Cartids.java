/*
 * Sets CartSet method code 2 when built and stores NAME and LISTVARNAME strings in jspParams.
 */
package com.zalralix.gator.jsp.cartset;

public class Cartids extends com.zalralix.gator.seed.CartSet {
	
	public Cartids() {
		setMethod(2);
	}
	
	public void setName(String myName){
	    jspParams.setValString("NAME",myName);
	}
	public void setListvarname(String myListvarname){
	    jspParams.setValString("LISTVARNAME",myListvarname);
	}
}
