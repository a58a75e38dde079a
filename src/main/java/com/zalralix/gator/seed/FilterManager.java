package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.FilterManagerFactory;
import com.zalralix.gator.interfaces.IFilterManager;

import java.util.Hashtable;

public class FilterManager extends BaseSeed {
    protected static final int getfilters         = 1;

    static Hashtable mMethods = new Hashtable();
    static {
        mMethods.put("getfilters",        new Integer(getfilters));
    }

    protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {

        // Get the filter manager for this ICS.
        IFilterManager filterManager = FilterManagerFactory.make(ics);

        switch(mMethod) {
		case getfilters:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), filterManager.findFilters());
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
        return FilterManager.mMethods;
    }

}
