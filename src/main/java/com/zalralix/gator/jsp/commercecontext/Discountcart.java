/*
 * Only sets CommerceContext method code 12 when built; it has no setters.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Discountcart extends com.zalralix.gator.seed.CommerceContext {
	
	public Discountcart() {
		setMethod(12);
	}
}
