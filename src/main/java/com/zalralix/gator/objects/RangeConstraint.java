/*
 * Holds one range constraint as strings, filled through bean setters; during sync Searchstate
 * passes LOWER and UPPER through as the limits and reduces LOWEREQUAL, UPPEREQUAL and
 * CASEINSENSITIVE to booleans.
 */
package com.zalralix.gator.objects;

import java.io.Serializable;

public class RangeConstraint implements Serializable {

	private static final long serialVersionUID = -5672995924137367693L;
private String BUCKET;
private String TYPENAME;
private String ATTRIBUTE;
private String CASEINSENSITIVE;
/**
 * Flag text: only the exact "true" makes upperEqual true, so null or "TRUE" both give false.
 */
private String UPPEREQUAL;
private String UPPER;
/**
 * Same flag rule as UPPEREQUAL, applied to the lowerEqual argument that goes with LOWER.
 */
private String LOWEREQUAL;
private String LOWER;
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
public String getCASEINSENSITIVE() {
	return CASEINSENSITIVE;
}
public void setCASEINSENSITIVE(String cASEINSENSITIVE) {
	CASEINSENSITIVE = cASEINSENSITIVE;
}
public String getUPPEREQUAL() {
	return UPPEREQUAL;
}
public void setUPPEREQUAL(String uPPEREQUAL) {
	UPPEREQUAL = uPPEREQUAL;
}
public String getUPPER() {
	return UPPER;
}
public void setUPPER(String uPPER) {
	UPPER = uPPER;
}
public String getLOWEREQUAL() {
	return LOWEREQUAL;
}
public void setLOWEREQUAL(String lOWEREQUAL) {
	LOWEREQUAL = lOWEREQUAL;
}
public String getLOWER() {
	return LOWER;
}
public void setLOWER(String lOWER) {
	LOWER = lOWER;
}
}
