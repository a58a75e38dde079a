package com.zalralix.xcelerate.interfaces;

// Stand-in for the host platform's user manager factory: the logged-in user is the session
// variable currentUser. Not the host's code.

import COM.FutureTense.Interfaces.ICS;

public class UserManagerFactory
{
	public static IUserManager make(final ICS ics)
	{
		return new IUserManager()
		{
			public String getLoginUserID() { return ics.GetSSVar("currentUser"); }
		};
	}
}
