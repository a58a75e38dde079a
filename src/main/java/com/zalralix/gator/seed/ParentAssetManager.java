/*
 * Lets tag calls ask an IParentAssetManager passed as obj for child assets, choosing the action by
 * the integer code in mMethod. getchildren takes an input list named by ASSETS and an optional
 * FILTER string and registers the children under LISTVARNAME. getimmediatechildren and
 * countimmediatechildren look at the single asset given by ID, with SITE and an optional TYPE.
 * They either register the child list or store the count through setCounter under VARNAME.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.interfaces.IParentAssetManager;

import java.util.Hashtable;

public class ParentAssetManager extends BaseSeedObj {
    static final int getchildren            = 1;
    static final int getimmediatechildren  = 2;
    static final int countimmediatechildren = 3;

    /**
     * Name-to-code table returned by getMethodHash; each code must equal a case label in worker.
     */
    static Hashtable mMethods = new Hashtable();
    static {
	// populate reflection map.

	mMethods.put("getchildren",            new Integer(getchildren));
	mMethods.put("getimmediatechildren",   new Integer(getimmediatechildren));
	mMethods.put("countimmediatechildren", new Integer(countimmediatechildren));
    }

    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
	IParentAssetManager ipm = (IParentAssetManager) obj;
	IList ilist;
	IList existing;
	String filters;
	String listName;
	switch (mMethod) {

	    case getchildren:
		existing  = getRequiredList(ics, vIn, "ASSETS");
		// FILTER uses getValString, not getRequiredString, so its value is passed to
		// getChildAssets unchecked.
		filters   = vIn.getValString("FILTER");
		listName  = getRequiredString(vIn, "LISTVARNAME");

		ilist = ipm.getChildAssets(existing, filters);
		ics.RegisterList(listName, ilist);
		break;

	    case getimmediatechildren:
		// TYPE goes through getOptionalString while ID is required; SITE is read plainly with
		// getValString.
		ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
				 ipm.getImmediateChildren(vIn.getValString("SITE"),
							  getRequiredString(vIn, "ID"),
							  getOptionalString(vIn, "TYPE")));
		break;

	    case countimmediatechildren:
		// Unlike countroots in GroupableAssetManager, the count goes through setCounter instead of
		// being turned into a string variable.
		setCounter(ics, getRequiredString(vIn, "VARNAME"),
			   ipm.countImmediateChildren(vIn.getValString("SITE"),
						      getRequiredString(vIn, "ID"),
						      getOptionalString(vIn, "TYPE")));
		break;

	    default:
		throw new Exception("Invalid tag method!");
	} // switch
	return (null);
    }

    protected Hashtable getMethodHash() {
	return mMethods;
    }
} // class
