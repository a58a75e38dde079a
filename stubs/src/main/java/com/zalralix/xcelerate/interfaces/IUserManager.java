package com.zalralix.xcelerate.interfaces;

// Stand-in for the host platform's user manager. Not the host's code.

public interface IUserManager
{
	/** The id of the user logged in to the session; null when there is none. */
	String getLoginUserID();
}
