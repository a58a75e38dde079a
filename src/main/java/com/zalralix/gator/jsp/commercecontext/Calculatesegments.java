/*
 * Only sets CommerceContext method code 3 when built; it has no setters.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Calculatesegments extends com.zalralix.gator.seed.CommerceContext {
	
	public Calculatesegments() {
		setMethod(3);
	}
}
