/*
 * Sets CommerceContext method code 24 when built; setters store ENGINE, ENGINEPARAMETERS and LIST
 * strings in jspParams, the same keys the recommendation classes use.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Inform extends com.zalralix.gator.seed.CommerceContext {
	
	public Inform() {
		setMethod(24);
	}
	
	
 	public void setEngine(String myEngine) {
	    jspParams.setValString("ENGINE",myEngine);
	}
	public void setEngineparameters(String myEngineparameters) {
	    jspParams.setValString("ENGINEPARAMETERS",myEngineparameters);
	}
	public void setList(String myList){
	    jspParams.setValString("LIST",myList);
	}
}
