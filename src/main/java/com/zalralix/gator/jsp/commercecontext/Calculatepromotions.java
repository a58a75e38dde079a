/*
 * Only sets CommerceContext method code 4 when built; it has no setters.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Calculatepromotions extends com.zalralix.gator.seed.CommerceContext {
	
	public Calculatepromotions() {
		setMethod(4);
	}
}
