package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

// A base seedtag class for tags that operate on a looked-up object.
//*******************************************************************

public abstract  class BaseSeedObj extends BaseSeed {
    /////////////////////////////////////////////////////////////////
    // Worker methods
    protected  abstract String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception;
    /**
     * Fetches the target object through getObject and passes it to the subclass worker, which
     * casts it to its own interface type.
     */
    protected String worker(ICS ics, FTValList vin, FTValList vout) throws Exception {
        Object obj = getObject(ics, vin);
        return worker(ics, obj, vin, vout);
    }
}
