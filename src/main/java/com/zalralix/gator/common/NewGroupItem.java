/*
 * Pairs a parent group id with the filter it was recorded under, where null means unfiltered;
 * neither value changes after construction.
 */
package com.zalralix.gator.common;

import java.io.Serializable;

public class NewGroupItem implements Serializable
{
	private static final long serialVersionUID = 6935404818687043511L;
	private String id;
	private String filter;
	
	public NewGroupItem(String filter, String id)
	{
		this.id = id;
		this.filter = filter;
	}

	public String getFilter() {
		return filter;
	}
	
	public String getID() {
		return id;
	}
}
