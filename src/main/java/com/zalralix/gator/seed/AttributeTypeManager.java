/*
 * Wraps the single attribute type manager operation, getpresentation, as a tag method; any other
 * method code reaches the default branch and throws.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IAttributeTypeManager;

import java.util.Hashtable;

/**
 * All attribute type manager interface methods are wrapped by this class
 */
public class AttributeTypeManager extends BaseSeedObj {
    final static int getpresentation = 1;
    static Hashtable mMethods = new Hashtable();
    static {
        mMethods.put("getpresentation", new Integer(getpresentation));
    }

    final static String objname = "OBJNAME";

    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
        IAttributeTypeManager iam = (IAttributeTypeManager)obj;
        switch (mMethod) {
            case getpresentation: {
                // The presentation object for the ID is stored in the ICS object pool under the
                // name given by OBJNAME rather than written to a string variable.
                ics.SetObj(
                    getRequiredString(vIn, objname),
                    iam.getPresentationObject(getRequiredString(vIn, "ID"))
                );
                break;
            }

            default:
                throw new Exception("Invalid tag method!");
        }
        return null;
    }

    protected Hashtable getMethodHash() {
        return mMethods;
    }
}
