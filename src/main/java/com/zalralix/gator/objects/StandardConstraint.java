package com.zalralix.gator.objects;

import com.zalralix.basic.objects.IList;

import java.io.Serializable;

/**
 * Searchstate reads this bean when it syncs. IMMEDIATEONLY and CASEINSENSITIVE mean true only when
 * they are exactly "true". LIST is cast to the COM.FutureTense IList there, so it must implement
 * that type too.
 */
public class StandardConstraint implements Serializable {
	private static final long serialVersionUID = -8238875659076234675L;
	private String BUCKET;
	private String TYPENAME;
	private String ATTRIBUTE;
	private String IMMEDIATEONLY;
	private IList LIST;
	private String CASEINSENSITIVE;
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
	public String getIMMEDIATEONLY() {
		return IMMEDIATEONLY;
	}
	public void setIMMEDIATEONLY(String iMMEDIATEONLY) {
		IMMEDIATEONLY = iMMEDIATEONLY;
	}
	public IList getLIST() {
		return LIST;
	}
	public void setLIST(IList lIST) {
		LIST = lIST;
	}
	public String getCASEINSENSITIVE() {
		return CASEINSENSITIVE;
	}
	public void setCASEINSENSITIVE(String cASEINSENSITIVE) {
		CASEINSENSITIVE = cASEINSENSITIVE;
	}
	
}
