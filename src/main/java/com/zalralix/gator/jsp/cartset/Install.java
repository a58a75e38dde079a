package com.zalralix.gator.jsp.cartset;

public class Install extends com.zalralix.gator.seed.CartSet {
	public Install() {
	    // Takes no attributes; only code 7 is set, next to Deinstall's 8.
	    setMethod(7);		
	}
}
