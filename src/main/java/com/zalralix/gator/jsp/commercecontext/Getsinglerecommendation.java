/*
 * Sets CommerceContext method code 16 when built; each of its ten setters stores one string in
 * jspParams under the upper-case form of the setter name. It shares the COLLECTION, COLLECTIONID,
 * LIST, VALUE, FILTER, DEPTYPE, ENGINE and ENGINEPARAMETERS keys with Getrecommendations, but
 * takes VARNAME and TYPEVARNAME in place of LISTVARNAME and MAXCOUNT.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Getsinglerecommendation extends com.zalralix.gator.seed.CommerceContext {
	
	public Getsinglerecommendation() {
		setMethod(16);
	}
	
	
	public void setCollection(String myCollection){
	    jspParams.setValString("COLLECTION",myCollection);
	}
	public void setCollectionid(String myCollectionid){
	    jspParams.setValString("COLLECTIONID",myCollectionid);
	}
	public void setList(String myList){
	    jspParams.setValString("LIST",myList);
	}
	public void setValue(String myValue){
	    jspParams.setValString("VALUE",myValue);
	}
	public void setVarname(String myVarname){
	    jspParams.setValString("VARNAME",myVarname);
	}
	public void setTypevarname(String myTypevarname){
	    jspParams.setValString("TYPEVARNAME",myTypevarname);
	}
	public void setFilter(String myFilter){
	    jspParams.setValString("FILTER",myFilter);
	}
 	public void setDeptype(String myDeptype) {
	    jspParams.setValString("DEPTYPE",myDeptype);
	}
 	public void setEngine(String myEngine) {
	    jspParams.setValString("ENGINE",myEngine);
	}
	public void setEngineparameters(String myEngineparameters) {
	    jspParams.setValString("ENGINEPARAMETERS",myEngineparameters);
	}
	
}
