/*
 * Sets CommerceContext method code 1 when built and stores a VALUE string in jspParams.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Setsegmentcutoff extends com.zalralix.gator.seed.CommerceContext {
	
	public Setsegmentcutoff() {
		setMethod(1);
	}
	
	
	public void setValue(String myValue){
	    jspParams.setValString("VALUE",myValue);
	}

}
