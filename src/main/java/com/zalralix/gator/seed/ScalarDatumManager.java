package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IScalarDatumManager;

import java.util.Hashtable;

public class ScalarDatumManager extends BaseSeedObj
{
	/**
	 * No method names are put in this table, so worker can only reach its default branch and
	 * throw.
	 */
	static Hashtable mMethods = new Hashtable();
	
	protected static final String		category		= "CATEGORY";
	protected static final String		site = "SITE";

	protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception
	{
		IScalarDatumManager itam = (IScalarDatumManager) obj;
		switch (mMethod)
		{
			default :
				throw new Exception("Invalid tag method!");
		}
	}

	protected Hashtable getMethodHash()
	{
		return mMethods;
	}

}
