/*
 * Serves three tag methods on an IScalarDatumManager: getall registers the datum list for an
 * optional CATEGORY and SITE under LISTVARNAME, while getname and getassetid resolve a required
 * access ID, scoped by the optional SITE, to a name or an asset ID and store it in the variable
 * named by VARNAME.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IScalarDatumManager;

import java.util.Hashtable;

public class ScalarDatumManager extends BaseSeedObj
{
	private static final int getall = 1;
	private static final int getname = 2;
	private static final int getassetid = 3;

	static Hashtable mMethods = new Hashtable();
	static {
		mMethods.put("getall", new Integer(getall));
		mMethods.put("getname", new Integer(getname));
		mMethods.put("getassetid", new Integer(getassetid));
	}
	
	/**
	 * Request field names; both are read with getValString rather than a required check, so either
	 * may be absent.
	 */
	protected static final String		category		= "CATEGORY";
	protected static final String		site = "SITE";

	protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception
	{
		IScalarDatumManager itam = (IScalarDatumManager) obj;
		switch (mMethod)
		{
			case getall:
				ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), itam.getDatumList(vIn.getValString(category), vIn.getValString(site)));
				break;
			case getname:
				setVar(ics, vIn, "VARNAME", itam.getNameFromAccessID(getRequiredString(vIn, "ID"), vIn.getValString(site)));
				break;
			case getassetid:
				setVar(ics, vIn, "VARNAME", itam.getAssetIDFromAccessID(getRequiredString(vIn, "ID"), vIn.getValString(site)));
				break;
			default :
				throw new Exception("Invalid tag method!");
		}
		return null;
	}

	protected Hashtable getMethodHash()
	{
		return mMethods;
	}

}
