/*
 * Lets tag calls create a name/value object and read or write its values. create builds an
 * INVObject with NVObjectFactory and stores it through setObject. setvalue and getvalue fetch it
 * back through getObject from the same vIn and then write or read one value named by VALUENAME.
 * The two access methods therefore expect an object that create stored earlier, and the cast
 * throws if getObject returns something else.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.INVObject;
import com.zalralix.gator.interfaces.NVObjectFactory;

import java.util.Hashtable;

public class NVObject extends BaseSeed {

	/**
	 * Codes start at 3 here; only their match with the map entries and case labels matters.
	 */
	static final int create = 3;
         static final int setvalue = 4;
         static final int getvalue = 5;

	static Hashtable mMethods = new Hashtable();
	static {
		// populate reflection map.

		mMethods.put("create", new Integer(create));
                 mMethods.put("setvalue", new Integer(setvalue));
                 mMethods.put("getvalue", new Integer(getvalue));
	}

         protected static final String valuename = "VALUENAME";

  

	protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
        INVObject nv;
		switch (mMethod) {

			case create:    
                    setObject(ics, vIn, NVObjectFactory.makeNVObject());
				break;

                    case setvalue:
                        nv = (INVObject)getObject(ics, vIn);
                        // VALUE is read with getValString rather than getRequiredString, so it is
                        // not checked here the way VALUENAME is.
                        nv.setValue(getRequiredString(vIn, "VALUENAME"), vIn.getValString("VALUE"));
                          break;

                    case getvalue:
                        nv = (INVObject)getObject(ics, vIn);
                        // The value read back is passed to setVar with the VARNAME key.
                        setVar(ics, vIn, "VARNAME", nv.getValue(getRequiredString(vIn, "VALUENAME")));
                        break;



			default:
				throw new Exception("Invalid tag method!");
		} // switch
		return (null);
	}

	protected Hashtable getMethodHash() {
		return mMethods;
	}

} // class
