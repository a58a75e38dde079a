package com.zalralix.xcelerate.interfaces;

// Stand-in for the host platform's list of the subtypes an asset allows. Not the host's code.

import COM.FutureTense.Interfaces.ICS;

public interface ISubtypeList
{
	void addType(String subtype);

	String[] getAllSubtypes();

	/** Reads the subtypes from the list the name gives (column subtype). */
	void gather(ICS ics, String name);

	/** Registers the subtypes as a list under the name (column subtype). */
	void scatter(ICS ics, String name);
}
