/*
 * Sets CommerceContext method code 15 when built; each of its ten setters stores one string in the
 * inherited jspParams under the upper-case form of its own name. No setter depends on another, so
 * they can be called in any order.
 */
package com.zalralix.gator.jsp.commercecontext;

public class Getrecommendations extends com.zalralix.gator.seed.CommerceContext {
	
	public Getrecommendations() {
		setMethod(15);
	}
	
	
	public void setCollection(String myCollection){
	    jspParams.setValString("COLLECTION",myCollection);
	}
	public void setList(String myList){
	    jspParams.setValString("LIST",myList);
	}
	public void setListvarname(String myListvarname){
	    jspParams.setValString("LISTVARNAME",myListvarname);
	}
	public void setValue(String myValue){
	    jspParams.setValString("VALUE",myValue);
	}
	public void setMaxcount(String myMaxcount){
	    // MAXCOUNT is kept as text; no numeric parsing or bound check happens in this class.
	    jspParams.setValString("MAXCOUNT",myMaxcount);
	}
	public void setFilter(String myFilter){
	    jspParams.setValString("FILTER",myFilter);
	}
	public void setCollectionid(String myCollectionID){
	    jspParams.setValString("COLLECTIONID",myCollectionID);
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
