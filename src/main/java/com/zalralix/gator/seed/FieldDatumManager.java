/*
 * Exposes an IFieldDatumManager as two tag methods: getname writes the name for the access ID in
 * ID to VARNAME, and getfieldassets registers the results of getAllFieldDatums under LISTVARNAME.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IFieldDatumManager;

import java.util.Hashtable;

public class FieldDatumManager extends BaseSeedObj {


    private static final int getname         = 1;
    private static final int getfieldassets  = 2;

    static Hashtable mMethods = new Hashtable();
    static {
        mMethods.put("getname", new Integer(getname));
        mMethods.put("getfieldassets", new Integer(getfieldassets));
    }

    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {

        IFieldDatumManager mgr = (IFieldDatumManager)obj;

        switch(mMethod) {
		case getname:
			setVar(ics, vIn, "VARNAME", mgr.getNameFromAccessID(getRequiredString(vIn, "ID")));
			break;

		case getfieldassets:
		{
			// getResults is called directly on what getAllFieldDatums returns, and that result
			// list is what gets registered.
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), mgr.getAllFieldDatums().getResults());
		} break;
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
        return FieldDatumManager.mMethods;
    }

}
