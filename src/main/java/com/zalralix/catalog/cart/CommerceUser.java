package com.zalralix.catalog.cart;

import com.zalralix.gator.interfaces.ICommerceUser;

import java.util.Hashtable;
import java.util.Map;

/**
 * A shopper's profile as the commerce engine keeps it: user id, access (logon) name, parameters
 * (the password among them) and challenge answers.
 */
public class CommerceUser extends Profile implements ICommerceUser
{
	public ICommerceUser duplicate() { return (ICommerceUser) copy(new CommerceUser()); }

	public String getUserID() { return id; }
	public void setUserID(String userID) { id = userID; }

	/** The access name set, or else the username parameter, which is all a page can set. */
	public String getAccessName() { return user != null ? user : getParameterValue("username"); }
	public void setAccessName(String name) { user = name; }

	public void setChallenges(Map c) { challenges = c == null ? new Hashtable() : new Hashtable(c); }
	public Map getChallenges() { return challenges; }
}
