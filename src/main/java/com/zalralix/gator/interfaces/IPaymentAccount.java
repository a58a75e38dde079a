/*
 * Declares a database-serializable payment account holding account and user IDs, an error list, a
 * string-keyed parameter map with legal values per key, and a string form.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.IDBSerializable;

import java.util.Map;

public interface IPaymentAccount
        extends IDBSerializable
{
	IPaymentAccount duplicate();
	String toString();
	/**
	 * Parsing from a string can fail with RepresentationException, while toString declares no
	 * exception.
	 */
	void fromString(String value) throws RepresentationException;
	void setAccountID(String id);
	String getAccountID();

	void setUserID(String id);
	String getUserID();

	IList getErrors();
	void clearErrors();
	void addErrors(IList columns)
		 throws NoSuchFieldException;
    
    void setParameters(Map p);
    Map getParameters();
    void setParameterValue(String key, String value);
    String getParameterValue(java.lang.String key);
		
    /**
     * Like addErrors, takes an IList of columns and may throw NoSuchFieldException.
     */
    void setLegalParameterValues(String legal, IList columns)
		 throws NoSuchFieldException;

    IList getLegalParameterValues(java.lang.String key);
    
    void clear();
}
