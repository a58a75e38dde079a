/*
 * Sets Cart method code 21 when built; setters store NAME, LIST and ID strings in the inherited
 * jspParams.
 */
package com.zalralix.gator.jsp.cart;

public class Setitemparameters extends com.zalralix.gator.seed.Cart {
	
	public Setitemparameters() {
		setMethod(21);
	}
	
	
	public void setName(String myName){
	    jspParams.setValString("NAME",myName);
	}
	public void setList(String myList){
	    jspParams.setValString("LIST",myList);
	}
	public void setId(String myId){
	    jspParams.setValString("ID",myId);
	}
}
