/*
 * Lets tag calls edit and read the field list of an IHistoryDatumInstance passed as obj, choosing
 * the action by the integer code in mMethod. addfield and removefield each take one ID,
 * clearfields takes no input, and setfields passes a whole list named by LIST. getfields registers
 * the object's current fields under LISTVARNAME. Only getfields produces output; worker returns
 * null in every case and throws on an unmapped code.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IHistoryDatumInstance;

import java.util.Hashtable;

public class HistoryDatumInstance extends BaseSeedObj {
    static final int addfield = 1;
    static final int removefield = 2;
    static final int getfields = 3;
    static final int clearfields = 4;
    static final int setfields = 5;

    /**
     * Name-to-code table returned by getMethodHash; the five codes, 1 to 5, must match the case
     * labels in worker.
     */
    static Hashtable mMethods = new Hashtable();
    static {
        // populate reflection map.
        mMethods.put("addfield", new Integer(addfield));
        mMethods.put("removefield", new Integer(removefield));
        mMethods.put("getfields", new Integer(getfields));
        mMethods.put("clearfields", new Integer(clearfields));
        mMethods.put("setfields", new Integer(setfields));
    }

    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception
    {
        IHistoryDatumInstance ip = (IHistoryDatumInstance) obj;
        switch (mMethod)
        {
            case addfield:
                {
                    ip.addField(getRequiredString(vIn, "ID"));
                    break;
                }

            case removefield:
                {
                    ip.removeField(getRequiredString(vIn, "ID"));
                    break;
                }

            case getfields:
                {
                    // The list from getFields is registered under the name given in LISTVARNAME,
                    // which is where later tag code looks for it.
                    ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                     ip.getFields());
                    break;
                }

            case clearfields:
                {
                    ip.clearFields();
                    break;
                }

            case setfields:
                {
                    // The list is fetched through getRequiredList and handed over in one call,
                    // unlike addfield and removefield, which pass a single ID per call.
                    ip.setFields(getRequiredList(ics, vIn, "LIST"));
                    break;
                }

            // Reached for any code other than 1 to 5.
            default:
             throw new Exception("Invalid tag method!");
        } // switch
                return (null);
    }

    protected Hashtable getMethodHash()
    {
        return mMethods;
    }

} // class
