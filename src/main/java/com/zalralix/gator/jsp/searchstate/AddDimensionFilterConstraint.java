/*
 * Prepares code 15 on a search state, storing NAME and FILTER in jspParams; unlike the other
 * constraint classes here, it sets no BUCKET.
 */
package com.zalralix.gator.jsp.searchstate;

import com.zalralix.gator.seed.SearchState;

public class AddDimensionFilterConstraint extends SearchState
{

	public AddDimensionFilterConstraint()
	{
		setMethod(15);
	}

	public void setName(String myName)
	{
		jspParams.setValString("NAME", myName);
	}

	public void setFilter(String myFilter)
	{
		jspParams.setValString("FILTER", myFilter);
	}
}
