/*
 * Offers a single tag method, gettypesforattr. It asks the IHistoryDatumManager passed as obj for
 * the types tied to the attribute given by ID and registers the resulting list under LISTVARNAME.
 * Any other code throws.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IHistoryDatumManager;

import java.util.Hashtable;

public class HistoryDatumManager extends BaseSeedObj
{
    /**
     * The code is 3 rather than 1. Only its match with the map entry and the case label matters.
     */
    private static final int gettypesforattr = 3;

    static Hashtable mMethods = new Hashtable();
    static {
        // populate reflection map.

        mMethods.put("gettypesforattr", new Integer(gettypesforattr));
    }

    protected static final String category = "CATEGORY";
    protected static final String site = "SITE";

    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception
    {
        IHistoryDatumManager itam = (IHistoryDatumManager) obj;
        switch (mMethod)
        {
            case gettypesforattr:
                {
                    // Both ID and LISTVARNAME go through getRequiredString before the manager is
                    // called.
                    ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                     itam.getTypesForAttribute(getRequiredString(vIn, "ID")));
                    break;
                }
            default:
             throw new Exception("Invalid tag method!");
        }
        return (null);
    }

    protected Hashtable getMethodHash()
    {
        return mMethods;
    }

} // class
