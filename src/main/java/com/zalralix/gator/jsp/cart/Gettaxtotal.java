/*
 * Sets Cart method code 6 when built; setters store NAME, STOREID and VARNAME strings in the
 * inherited jspParams.
 */
package com.zalralix.gator.jsp.cart;

public class Gettaxtotal extends com.zalralix.gator.seed.Cart {
	
	public Gettaxtotal() {
		setMethod(6);
	}
	
	
	public void setName(String myName){
	    jspParams.setValString("NAME",myName);
	}
	public void setStoreid(String myStoreid){
	    jspParams.setValString("STOREID",myStoreid);
	}
	public void setVarname(String myVarname){
	    jspParams.setValString("VARNAME",myVarname);
	}
}
