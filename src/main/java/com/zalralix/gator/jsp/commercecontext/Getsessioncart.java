/*
 * Sets CommerceContext method code 18 when built and stores VARNAME and SESSION strings in the
 * inherited jspParams.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Getsessioncart extends com.zalralix.gator.seed.CommerceContext {
	
	public Getsessioncart() {
		setMethod(18);
	}
	
	
	public void setVarname(String myVarname){
	    jspParams.setValString("VARNAME",myVarname);
	}
	public void setSession(String mySession){
	    jspParams.setValString("SESSION",mySession);
	}
}
