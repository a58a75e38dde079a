/*
 * Only sets CommerceContext method code 19 when built; it has no setters.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Logout extends com.zalralix.gator.seed.CommerceContext {
	
	public Logout() {
		setMethod(19);
	}
}
