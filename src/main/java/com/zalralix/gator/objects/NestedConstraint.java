/*
 * Pairs a bucket name with a nested Searchstate; during sync the outer Searchstate passes both to
 * its parent's addNestedConstraint, unchanged.
 */
package com.zalralix.gator.objects;

import java.io.Serializable;

public class NestedConstraint implements Serializable {

	private static final long serialVersionUID = -1294184828842454467L;

private String BUCKET;
private Searchstate SEARCHSTATE;

public String getBUCKET() {
	return BUCKET;
}

public void setBUCKET(String bUCKET) {
	BUCKET = bUCKET;
}

public Searchstate getSEARCHSTATE() {
	return SEARCHSTATE;
}

public void setSEARCHSTATE(Searchstate sEARCHSTATE) {
	SEARCHSTATE = sEARCHSTATE;
}
}
