/*
 * Only sets CommerceContext method code 14 when built; it has no setters.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Saveall extends com.zalralix.gator.seed.CommerceContext {
	
	public Saveall() {
		setMethod(14);
	}
}
