/*
 * Builds a CartSet request whose single setter stores NAME in jspParams.
 */
package com.zalralix.gator.jsp.cartset;

public class Deleteall extends com.zalralix.gator.seed.CartSet {
	public Deleteall() {
	    // Code 6.
	    setMethod(6);		
	}
	public void setName(String myName){
	    jspParams.setValString("NAME",myName);
	}
}
