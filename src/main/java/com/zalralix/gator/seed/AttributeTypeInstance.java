/*
 * Reads or replaces an attribute type instance's XML for a tag, choosing getxml or setxml by the
 * code mapped in its method table.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IAttributeTypeInstance;

import java.util.Hashtable;

public class AttributeTypeInstance extends BaseSeedObj {

    final static int getxml         = 1;
    final static int setxml         = 2;

    // method hash table
    static Hashtable mMethods = new Hashtable();
    static {
        mMethods.put("getxml", new Integer(getxml));
        mMethods.put("setxml", new Integer(setxml));
    }

    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
	IAttributeTypeInstance iat = (IAttributeTypeInstance)obj;
        switch (mMethod) {
	case getxml : {
	    // getxml writes the whole XML string into the variable named by VARNAME.
	    setVar(ics, vIn, "VARNAME", iat.getXML());
	    break;
	}
	case setxml : {
	    // VALUE is read directly rather than through getRequiredString, so an absent VALUE is
	    // passed to setXML as returned.
	    String rval = vIn.getValString("VALUE");
	    iat.setXML(rval);
	    break;
	}
	default:
	    throw new Exception("Invalid tag method!");
        }
        return null;
    }

    // boilerplate for BaseSeedObj
    protected Hashtable getMethodHash() {
        return mMethods;
    }
}
