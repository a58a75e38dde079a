package com.zalralix.gator.jsp.cartset;

public class Deleteall extends com.zalralix.gator.seed.CartSet {
	public Deleteall() {
	    // Takes no attributes; only method code 6 is set here.
	    setMethod(6);		
	}
}
