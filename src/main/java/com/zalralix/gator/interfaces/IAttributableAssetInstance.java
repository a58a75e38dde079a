/*
 * Declares how an asset instance's attributes are read and written: read as an IListBasic,
 * optionally for one column; set from a list, from values taken through an ICS, or from a single
 * value; and cleared all at once. setAttribute and setCgiAttribute may throw NoSuchFieldException.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.IListBasic;

public interface IAttributableAssetInstance
{
	IListBasic getAttribute( String name );
	IListBasic getAttribute( String name, String column );
	void setAttribute( String name, IListBasic values ) throws NoSuchFieldException;
	void setCgiAttribute( ICS ics, String name, IList values ) throws NoSuchFieldException;
	void setAttributeSingle( String name, String value );
	void setAttributeSingle( String name, String value, String column );
	void setAttributeSingle( ICS ics, String attrType, String attrName, String attrKey );
	void setAttributeSingle( ICS ics, String attrType, String attrName, String attrKey, String cgiContextToStorage, String cgiVariableToStorage );
	void setAttributeSingle(ICS ics, String cgiContextFrom, String cgiVariableFrom, String cgiContextTo, String cgiVariableTo);
	void clearAttributes();
}
