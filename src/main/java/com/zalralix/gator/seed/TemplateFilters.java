package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import java.util.Hashtable;

/**
 * The template filters seedlet.
 * 
 */
public class TemplateFilters extends BaseSeed
{

    /**
     * Install is the only method; every other code throws.
     */
    protected static final int    install   = 1;

    static java.util.Hashtable    mMethods  = new java.util.Hashtable();
    static
    {
        mMethods.put("install", new Integer(install));
    }

    /**
     * Worker for the seedlet.
     * 
     * @param ics
     *            SeedLet ICS context
     * @param in
     *            Tag arguments passed to SeedLet when called
     * @param out
     *            Output values (unused)
     * 
     * @return always null
     * 
     * @throws Exception
     */
    protected String worker(ICS ics, FTValList in, FTValList out)
            throws Exception
    {
    	com.zalralix.gator.common.TemplateFilters tF;

        switch (mMethod)
        {
        case install:
            // ASSETTYPE is read before ACL, so a missing ASSETTYPE is reported first. Both are
            // required.
            tF = new com.zalralix.gator.common.TemplateFilters(ics,getRequiredString(in,"ASSETTYPE"));
            tF.install(getRequiredString(in,"ACL"));
            break;
        default:
            throw new Exception("Invalid tag method!");
        }
        return null;
    } // End of worker().

    protected Hashtable getMethodHash()
    {
        return (mMethods);
    } // End of getMethodHash().
}
