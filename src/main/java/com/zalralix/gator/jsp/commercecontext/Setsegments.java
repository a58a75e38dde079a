/*
 * Sets CommerceContext method code 22 when built; setNames stores its string under the VALUE key.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Setsegments extends com.zalralix.gator.seed.CommerceContext {
	
	public Setsegments() {
		setMethod(22);
	}
	
	
	public void setNames(String mynames){
	    jspParams.setValString("VALUE",mynames);
	}

}
