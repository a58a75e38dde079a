/*
 * Exposes lookups on an IDatumManager as three tag methods. getall registers the datum list for
 * the CATEGORY and SITE arguments under LISTVARNAME. getname and getassetid turn the access ID
 * given in ID into a name or an asset ID, scoped by SITE, and write it to VARNAME.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IDatumManager;

import java.util.Hashtable;

public class DatumManager extends BaseSeedObj {

    private static final int getall          = 1;
    private static final int getname         = 2;
    private static final int getassetid      = 3;

    static Hashtable mMethods = new Hashtable();
    static {
        mMethods.put("getall",          new Integer(getall));
        mMethods.put("getname",         new Integer(getname));
        mMethods.put("getassetid",      new Integer(getassetid));
    }

    /**
     * Argument names read with plain getValString rather than a required accessor, unlike ID and
     * LISTVARNAME.
     */
    protected static final String category      = "CATEGORY";
    protected static final String site          = "SITE";

    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {

        // The cast throws ClassCastException if obj is not an IDatumManager.
        IDatumManager mgr = (IDatumManager)obj;

        switch(mMethod) {
		case getall:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
							 mgr.getDatumList(vIn.getValString(this.category),
											  vIn.getValString(this.site)));
			break;

		case getname:
			setVar(ics, vIn, "VARNAME", mgr.getNameFromAccessID(getRequiredString(vIn, "ID"),
																vIn.getValString(this.site)));
			break;

		case getassetid:
			setVar(ics, vIn, "VARNAME", mgr.getAssetIDFromAccessID(getRequiredString(vIn, "ID"),
																   vIn.getValString(this.site)));
			break;

        default: throw new Exception("Invalid tag method!");
        }
        return null;
    }

    /*=====================================================================
     * Base-class functions to connect names to integers.
     */

    /**
    * Returns a hash of the strings and their method-selection integers.
    */
    protected Hashtable getMethodHash() {
        return DatumManager.mMethods;
    }



}
