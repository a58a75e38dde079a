/*
 * Exposes an IFilterInfo as three read-only tag methods. Each takes an ID and registers the
 * matching group, relationship or attribute information list under LISTVARNAME.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IFilterInfo;

import java.util.Hashtable;

public class FilterInfo extends BaseSeedObj {


    private static final int getgroupinfo    = 1;
    private static final int getrelinfo      = 2;
    private static final int getattributeinfo = 3;

    static Hashtable mMethods = new Hashtable();
    static {
        mMethods.put("getgroupinfo", new Integer(getgroupinfo));
        mMethods.put("getrelinfo", new Integer(getrelinfo));
        mMethods.put("getattributeinfo", new Integer(getattributeinfo));
    }

    // ------------------------------------------------------------
    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {

        // Java evaluates arguments left to right, so in every case LISTVARNAME is read before ID
        // and before the info lookup runs.
        IFilterInfo info = (IFilterInfo)obj;

        switch(mMethod) {
		case getgroupinfo:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
							 info.getGroupInfo(getRequiredString(vIn, "ID")));
			break;

		case getrelinfo:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
							 info.getRelationshipInfo(getRequiredString(vIn, "ID")));
			break;

		case getattributeinfo:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
							 info.getAttributeInfo(getRequiredString(vIn, "ID")));
			break;

        // Codes other than the three handled above reach this exception.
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
        return FilterInfo.mMethods;
    }

}
