/*
 * Sets CommerceContext method code 6 when built and stores a LISTVARNAME string in jspParams.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Getpromotions extends com.zalralix.gator.seed.CommerceContext {
	
	public Getpromotions() {
		setMethod(6);
	}
	
	
	public void setListvarname(String myListvarname){
	    jspParams.setValString("LISTVARNAME",myListvarname);
	}
}
