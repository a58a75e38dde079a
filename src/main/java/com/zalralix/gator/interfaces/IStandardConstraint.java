package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

/**
* A simple constraint holding a list of attribute values.
*/
public interface IStandardConstraint
extends IAttrSQLConstraint
{
	public int getAttributeValueCount();
	public String getAttributeValue(int index);
	
	/**
	 * The values come as an array and as an IList, which matches the two addStandardConstraint
	 * overloads.
	 */
	public String[] getAttributeValueArray();
	public IList getAttributeValueList();
}
