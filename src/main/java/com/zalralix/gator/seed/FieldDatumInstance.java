/*
 * Exposes the searchable and must-constrain flags of an IFieldDatumInstance as four tag methods:
 * setters read a required boolean from VALUE, and getters write "true" or "false" to VARNAME.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IFieldDatumInstance;

import java.util.Hashtable;

/**
 * Wraps IFieldDatumInstance commerce engine code.
 *
 */
public class FieldDatumInstance extends BaseSeedObj {


	/*=====================================================================
	 * methods from which wrapper should select
	 *
	 */
	static final int setsearchable          = 1;
	static final int getsearchable          = 2;
	static final int setmustconstrain       = 3;
	static final int getmustconstrain       = 4;


	/**
	 * Entries are added in a different order from the code numbering; this does not matter because
	 * lookups go by name.
	 */
	static Hashtable mMethods = new Hashtable();
    static
    {
		mMethods.put("getsearchable",         new Integer(getsearchable));
		mMethods.put("setsearchable",         new Integer(setsearchable));
		mMethods.put("getmustconstrain",      new Integer(getmustconstrain));
		mMethods.put("setmustconstrain",      new Integer(setmustconstrain));
	}


	// ------------------------------------------------------------
	protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {

		// The cast throws ClassCastException if obj is some other type.
		IFieldDatumInstance inst = ((IFieldDatumInstance)obj);

		switch(mMethod) {
		case setsearchable:
			inst.setSearchable(getRequiredBoolean(vIn, "VALUE"));
			break;

		case getsearchable:
			setVar(ics, vIn, "VARNAME", inst.getSearchable() ? "true" : "false");
			break;

		case setmustconstrain:
			inst.setMustConstrain(getRequiredBoolean(vIn, "VALUE"));
			break;

		case getmustconstrain:
			setVar(ics, vIn, "VARNAME", inst.getMustConstrain() ? "true" : "false");
			break;

		default: throw new Exception("Invalid tag method!");
		}
		return null;
	}

	protected Hashtable getMethodHash() {
		return FieldDatumInstance.mMethods;
	}
}
