/*
 * Serves the getencoding tag method on an IRelationshipManager: the optional ASSETS list is
 * wrapped as a query list, the manager computes its ruleset encoding from it, and the results are
 * registered under LISTVARNAME.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.IRelationshipManager;

import java.util.Hashtable;

public class RelationshipManager extends BaseSeedObj
{
	static final int getencoding = 1;

	static Hashtable mMethods = new Hashtable();

	static
	{
		mMethods.put("getencoding", new Integer(getencoding));
	}

	protected IQueryList getOptionalQueryList(ICS ics, FTValList vIn, String fieldName)
		throws Exception
	{
		IList x = getOptionalList(ics, vIn, fieldName);
		// A missing ASSETS list is passed on as null, not as an empty query list.
		if (x == null)
			return null;
		return QueryListFactory.makeList(x);
	}

	protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception
	{
		IRelationshipManager ipm = (IRelationshipManager) obj;
		switch (mMethod)
		{
			case getencoding :
				ics.RegisterList(
					getRequiredString(vIn, "LISTVARNAME"),
					(ipm.getRulesetEncoding(
						getOptionalQueryList(ics, vIn, "ASSETS")).getResults()));
				break;
			default :
				// Any code other than getencoding is rejected here.
				throw new Exception("Invalid tag method!");
		}
		return null;
	}

	protected Hashtable getMethodHash()
	{
		return mMethods;
	}

}
