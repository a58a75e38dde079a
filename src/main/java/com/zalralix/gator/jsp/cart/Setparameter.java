/*
 * Sets Cart method code 11 when built; setters store NAME, VALUE, FIELD and STOREID strings in the
 * inherited jspParams, and each writes its own key, so call order does not matter.
 */
package com.zalralix.gator.jsp.cart;

public class Setparameter extends com.zalralix.gator.seed.Cart {
	
	public Setparameter() {
		setMethod(11);
	}
	
	
	public void setName(String myName){
	    jspParams.setValString("NAME",myName);
	}
	public void setValue(String myValue){
	    jspParams.setValString("VALUE",myValue);
	}
	public void setField(String myField){
	    jspParams.setValString("FIELD",myField);
	}
	public void setStoreid(String myStoreid){
	    jspParams.setValString("STOREID",myStoreid);
	}
}
