/*
 * Sets CommerceContext method code 5 when built and stores a LISTVARNAME string in jspParams.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Getsegments extends com.zalralix.gator.seed.CommerceContext {
	
	public Getsegments() {
		setMethod(5);
	}
	
	
	public void setListvarname(String myListvarname){
	    jspParams.setValString("LISTVARNAME",myListvarname);
	}
}
