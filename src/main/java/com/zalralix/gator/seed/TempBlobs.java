package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.ITempBlobs;
import com.zalralix.gator.interfaces.TempBlobsFactory;

import java.util.Hashtable;

/**
 * The temp blobs seedlet.
 * 
 */
public class TempBlobs extends BaseSeed
{

    /**
     * Method codes are set directly by startTag, not looked up in mMethods.
     */
    protected static final int    install   = 1;
    protected static final int    deinstall = 2;
    protected static final int    cleanup   = 3;

    static java.util.Hashtable    mMethods  = new java.util.Hashtable();
    static
    {
        mMethods.put("install", new Integer(install));
        mMethods.put("deinstall", new Integer(deinstall));
        mMethods.put("cleanup", new Integer(cleanup));
    }

    protected static final String id        = "ID";

    /**
     * Implements <CODE>startTag</CODE> interface method for this SeedLet class
     * 
     * @param ics
     *            ICS context of SeedLet
     * @param vIn
     *            tag arguments (attribute pairs) passed to SeedLet when called
     * 
     * @return always 0
     */
    public int startTag(ICS ics, FTValList vIn)
    {
        // Names are matched case-sensitively. A missing or unknown method leaves mMethod as it
        // was, so worker repeats the earlier method on this instance or throws.
        String methodName = (String) vIn.getValString("method");
        if ("cleanup".equals(methodName))
        {
            mMethod = cleanup;
        }
        else if ("install".equals(methodName))
        {
            mMethod = install;
        }
        else if ("deinstall".equals(methodName))
        {
            mMethod = deinstall;
        }

        // A failure of the worker is told by the error number: the one it set, or -13050.
        try
        {
            // Worker writes no outputs, so an empty list stands in for out. The tag returns 0
            // even when install, deinstall or cleanup fails.
            worker(ics, vIn, new FTValList());
        }
        catch (Exception e)
        {
            if (ics.GetErrno() == 0)
                ics.SetErrno(-13050);
        }

        return 0;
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
        ITempBlobs objTempBlobs;
        // Created before the switch, so an invalid method still builds an ITempBlobs before the
        // exception is thrown.
        objTempBlobs = TempBlobsFactory.make(ics);

        switch (mMethod)
        {
        case install:
            objTempBlobs.install( );
            break;
        case deinstall:
            objTempBlobs.deinstall();
            break;
        case cleanup:
            objTempBlobs.cleanup();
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
