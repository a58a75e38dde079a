/*
 * Sets CartSet method code 1 when built and stores NAME and USERID strings in jspParams.
 */
package com.zalralix.gator.jsp.cartset;

public class Getset extends com.zalralix.gator.seed.CartSet {
	
	public Getset() {
		setMethod(1);
	}
	
	public void setName(String myName){
	    jspParams.setValString("NAME",myName);
	}
	public void setUserid(String myUserid){
	    jspParams.setValString("USERID",myUserid);
	}

}
