/*
 * Only sets CartSet method code 8 when built; it has no setters.
 */
package com.zalralix.gator.jsp.cartset;

public class Deinstall extends com.zalralix.gator.seed.CartSet {
	public Deinstall() {
	    setMethod(8);		
	}
}
