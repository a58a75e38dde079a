/*
 * Its single setter stores an ACL string in jspParams; there is no NAME setter.
 */
package com.zalralix.gator.jsp.cartset;

public class Install extends com.zalralix.gator.seed.CartSet {
	public Install() {
	    // Code 7, next to Deinstall's 8.
	    setMethod(7);		
	}
	public void setAcl(String myAcl){
	    jspParams.setValString("ACL",myAcl);
	}
}
