/*
 * Commerce user that can be serialized to the database, copied with duplicate and written to and
 * read from a String. It holds a user id, an access name, a raw Map of challenges, a raw Map of
 * parameters with legal values per name, and an IList of errors, and clear takes no arguments.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.IDBSerializable;

import java.util.Map;

public interface ICommerceUser extends IDBSerializable
{
	public ICommerceUser duplicate();

	@Override
	public String toString();
	public void fromString(String str) throws RepresentationException;
	public String getUserID();
	public void setUserID(String user_id);
	public String getAccessName();
	public void setAccessName(String user_id);
	public void setChallenges(Map challenges);
	public Map getChallenges();
	public IList getErrors();
	public void clearErrors();
	public void addErrors(IList errors) throws NoSuchFieldException;
	public Map getParameters();
	public void setParameters(Map parameters);
	public String getParameterValue(String parNme);
	public void setParameterValue(String parNme, String value);
	/**
	 * setLegalParameterValues and addErrors declare NoSuchFieldException, and the getters do not.
	 */
	public void setLegalParameterValues(String name, IList values) throws NoSuchFieldException;
	public IList getLegalParameterValues(String name);

	public void clear();

}
