/*
 * Describes one datum: its data type and length, whether null is allowed, a default value, and the
 * asset type and attribute name it belongs to. It also carries a constraint with an int type, an
 * IList of constraint values, and lower and upper range values. The default value and range bounds
 * are Strings whatever the data type.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

public interface IDatumAssetInstance
{
	//possible data types
	public static final int TYPE_UNDEFINED = -1;
	/**
	 * Defined codes run 0 to 10 with TYPE_BOOLEAN at 0 and TYPE_UNDEFINED at -1, and they differ
	 * from IAttributeInstance's codes. For example, TYPE_INT is 3 here but 2 there, and TYPE_MONEY
	 * is 10 here but 4 there.
	 */
	public static final int TYPE_BOOLEAN = 0;
	public static final int TYPE_STRING = 1;
	public static final int TYPE_SHORT = 2;
	public static final int TYPE_INT = 3;
	public static final int TYPE_LONG = 4; 
	public static final int TYPE_DOUBLE = 5;
	public static final int TYPE_DATE = 6;
	public static final int TYPE_TIME = 7;
	public static final int TYPE_TIMESTAMP = 8;
	public static final int TYPE_BLOB = 9;
	public static final int TYPE_MONEY = 10;
	
	//possible constraint types
	public static final int CTYPE_UNDEFINED = -1;
	/**
	 * CTYPE_RANGE is 0, so a zero constraint type means range, not undefined.
	 */
	public static final int CTYPE_RANGE = 0;
	public static final int CTYPE_ENUM = 1;

	public void setType(int type);
	public int getType();
	public void setLength(int length);
	public int getLength();
	public void setNullAllowed(boolean nullAllowed);
	public boolean getNullAllowed();
	public void setDefaultValue(String defaultValue);
	public String getDefaultValue();
	public void setConstraintType(int constraintType);
	public int getConstraintType();
	/**
	 * setConstraintValues takes a whole IList and declares NoSuchFieldException, while the add,
	 * delete and clear calls take single values or none and declare nothing.
	 */
	public void setConstraintValues(IList constraintValues) throws NoSuchFieldException;
	public IList getConstraintValues();
	public void addConstraintValue(String constraintValue);
	public void deleteConstraintValue(String constraintValue);
	public void clearConstraintValues();
	public void setLowerRangeValue(String lowerRangeValue);
	public String getLowerRangeValue();
	public void setUpperRangeValue(String upperRangeValue);
	public String getUpperRangeValue();
	public void setAssetType(String assetType);
	public String getAssetType();
	public void setAttributeName(String attributeName);
	public String getAttributeName();
}
