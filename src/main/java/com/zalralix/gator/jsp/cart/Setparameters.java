/*
 * Sets Cart method code 8 when built and stores NAME and LIST strings in jspParams.
 */
package com.zalralix.gator.jsp.cart;

public class Setparameters extends com.zalralix.gator.seed.Cart {
	
	public Setparameters() {
		setMethod(8);
	}
	
	public void setName(String myName){
	    jspParams.setValString("NAME",myName);
	}
	public void setList(String myList){
	    jspParams.setValString("LIST",myList);
	}
}
