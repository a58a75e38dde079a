/*
 * Exposes two attribute manager operations as tag methods: the tag's method name is looked up in a
 * table of codes, and worker switches on the resulting code against the object that BaseSeedObj
 * looks up.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IAttributeManager;

import java.util.Hashtable;

/**
 * All attribute manager interface methods are wrapped by this class
 */
public class AttributeManager extends BaseSeedObj {
    final static int getpresentation = 1;
    final static int isused = 2;
    
    static Hashtable mMethods = new Hashtable();
    static {
        // Keys are the lower-case method names a tag may give; the values are the codes worker
        // switches on.
        mMethods.put("getpresentation", new Integer(getpresentation));
        mMethods.put("isused",          new Integer(isused));
    }

    final static String objname = "OBJNAME";

    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
        IAttributeManager iam = (IAttributeManager)obj;
        switch (mMethod) {
            case getpresentation: {
                ics.SetObj(
                        getRequiredString(vIn, objname),
                        iam.getPresentationObject(getRequiredString(vIn, "ID"))
                );
                break;
            }
            case isused : {
            	// The boolean is stored as the literal string "true" or "false" in the variable
            	// named by VARNAME.
            	setVar(ics, vIn, "VARNAME", iam.isUsedByFlexAsset(getRequiredString(vIn, "ID")) ? "true" : "false");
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
