/*
 * Sets Cart method code 25 when built; setters store NAME, QUANTITY, PRICE and ID strings in
 * jspParams.
 */
package com.zalralix.gator.jsp.cart;

public class Setitemquantity extends com.zalralix.gator.seed.Cart {
	
	public Setitemquantity() {
		setMethod(25);
	}
	
	public void setName(String myName){
	    jspParams.setValString("NAME",myName);
	}
	public void setQuantity(String myQuantity){
	    // Stored as given text; no numeric check happens in this class.
	    jspParams.setValString("QUANTITY",myQuantity);
	}
	public void setPrice(String myPrice){
	    jspParams.setValString("PRICE",myPrice);
	}
	public void setId(String myId){
	    jspParams.setValString("ID",myId);
	}
}
