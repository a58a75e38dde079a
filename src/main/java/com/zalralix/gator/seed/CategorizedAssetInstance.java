/*
 * Adds category get and set tag methods for the object passed to worker, which casts it to
 * ICategorizedAssetInstance and dispatches on mMethod.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.ICategorizedAssetInstance;

import java.util.Hashtable;

public class CategorizedAssetInstance extends BaseSeedObj
{
	static final int getcategory			= 9;
	static final int setcategory			= 10;

	/**
	 * Hashtable of method names
	 */
	static Hashtable mMethods = new Hashtable();

	static
	{
		mMethods.put("getcategory", new Integer(getcategory));
		mMethods.put("setcategory", new Integer(setcategory));
	}

	@Override
	protected String worker(ICS ics,Object obj,FTValList vIn, FTValList vOut) throws Exception
	{
		ICategorizedAssetInstance ip = (ICategorizedAssetInstance)obj;

		switch(mMethod)
		{
			case getcategory:
				setVar(ics,vIn,"VARNAME",ip.getCategory());
				break;
			case setcategory:
				// VALUE is read directly with getValString, not through the required-argument
				// helpers used elsewhere.
				ip.setCategory(vIn.getValString("VALUE"));
				break;
			default:
				throw new Exception("Invalid tag method!");
		}
		return null;
	}

	protected Hashtable getMethodHash()
	{
		return mMethods;
	}
}
