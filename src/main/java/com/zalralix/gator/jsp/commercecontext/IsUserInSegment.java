/*
 * Sets CommerceContext method code 23 when built; stores the segment id under the lower-case key
 * segmentid and VARNAME in jspParams.
 */
package com.zalralix.gator.jsp.commercecontext;

public class IsUserInSegment extends com.zalralix.gator.seed.CommerceContext {
	
	public IsUserInSegment() {
		setMethod(23);
	}
	
	public void setSegmentid(String myValue){
	    jspParams.setValString("segmentid",myValue);
	}	
	public void setVarname(String myVarname){
	    jspParams.setValString("VARNAME",myVarname);
	}
}
