/*
 * Sets Cart method code 34 when built; setters store NAME, VARNAME and STOREID strings in the
 * inherited jspParams under those keys.
 */
package com.zalralix.gator.jsp.cart;

public class Gettransactionid extends com.zalralix.gator.seed.Cart {
	
	public Gettransactionid() {
		setMethod(34);
	}
	
	
	public void setName(String myName){
	    jspParams.setValString("NAME",myName);
	}
	public void setVarname(String myVarname){
	    jspParams.setValString("VARNAME",myVarname);
	}
	public void setStoreid(String myStoreid){
	    jspParams.setValString("STOREID",myStoreid);
	}
}
