/*
 * Sets CommerceContext method code 9 when built; setters store LISTVARNAME, ASSETS and
 * DEFAULTRATING strings in jspParams.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Getratings extends com.zalralix.gator.seed.CommerceContext {
	
	public Getratings() {
		setMethod(9);
	}
	
	
	public void setListvarname(String myListvarname){
	    jspParams.setValString("LISTVARNAME",myListvarname);
	}
	public void setAssets(String myAssets){
	    jspParams.setValString("ASSETS",myAssets);
	}
	public void setDefaultrating(String myDefaultrating){
	    // The default rating is stored as text; nothing here parses it.
	    jspParams.setValString("DEFAULTRATING",myDefaultrating);
	}
}
