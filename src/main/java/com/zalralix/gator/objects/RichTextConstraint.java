/*
 * Holds one rich-text constraint as strings, filled through bean setters; during sync Searchstate
 * passes VALUE and PARSER as given and parses CONFIDENCE to a float and MAXCOUNT to an int.
 */
package com.zalralix.gator.objects;

import java.io.Serializable;

	public class RichTextConstraint implements Serializable {

	private static final long serialVersionUID = 5469609220810725235L;
	private String BUCKET;
	private String TYPENAME;
	private String ATTRIBUTE;
	private String VALUE;
	/**
	 * Must be present and numeric, or Searchstate skips the whole constraint; "0.75" becomes
	 * 0.75f.
	 */
	private String CONFIDENCE;
	private String PARSER;
	/**
	 * Must parse as a whole number: "10" works, but "10.0" or null makes Searchstate skip the
	 * constraint.
	 */
	private String MAXCOUNT;
	
	public String getBUCKET() {
		return BUCKET;
	}
	public void setBUCKET(String bUCKET) {
		BUCKET = bUCKET;
	}
	public String getTYPENAME() {
		return TYPENAME;
	}
	public void setTYPENAME(String tYPENAME) {
		TYPENAME = tYPENAME;
	}
	public String getATTRIBUTE() {
		return ATTRIBUTE;
	}
	public void setATTRIBUTE(String aTTRIBUTE) {
		ATTRIBUTE = aTTRIBUTE;
	}
	public String getVALUE() {
		return VALUE;
	}
	public void setVALUE(String vALUE) {
		VALUE = vALUE;
	}
	public String getCONFIDENCE() {
		return CONFIDENCE;
	}
	public void setCONFIDENCE(String cONFIDENCE) {
		CONFIDENCE = cONFIDENCE;
	}
	public String getPARSER() {
		return PARSER;
	}
	public void setPARSER(String pARSER) {
		PARSER = pARSER;
	}
	public String getMAXCOUNT() {
		return MAXCOUNT;
	}
	public void setMAXCOUNT(String mAXCOUNT) {
		MAXCOUNT = mAXCOUNT;
	}
		
}
