/*
 * Exposes visitor data operations (scalar values, history records, aliases, access ids, stored
 * objects and inactive-data maintenance) as numbered tag methods. mMethods maps each tag method
 * name to an integer code. worker fetches a visitor data manager for the ICS and switches on
 * mMethod. It reads its arguments from vIn and either calls a setter or writes the result back
 * through setVar or ics.SetObj.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.util.ErrorCode;
import com.zalralix.gator.interfaces.IVisitorDataManager;
import com.zalralix.gator.interfaces.VisitorDataManagerFactory;

import java.util.Hashtable;

/**
 * This seed implements the <code>com.zalralix.gator.interfaces.IVisitorDataManager</code>
 *  API for the JSP environment.
 */
public class VisitorDataManager extends com.zalralix.gator.seed.BaseSeed
{
	/**
	 * Codes for the tag methods. Each must match its entry in mMethods and its case label in
	 * worker, and they only need to be distinct.
	 */
	public static final int setscalar = 1;
	public static final int recordhistory = 2;
	public static final int getscalar = 3;
	public static final int gethistorycount = 4;
	public static final int gethistorysum = 5;
	public static final int getalias = 6;
	public static final int setalias = 7;
	public static final int getcommerceid = 8;
	public static final int setcommerceid = 9;
	public static final int gethistoryearliest = 10;
	public static final int gethistorylatest = 11;
	public static final int getaccessid = 12;
	public static final int setaccessid = 13;
	public static final int savescalarobject = 14;
	public static final int loadscalarobject = 15;
	public static final int flushinactive = 16;
	public static final int mergeinactive = 17;
	
	/**
	 * Returned by getMethodHash, so a name missing here has no route to its case. The static block
	 * fills it when the class is initialized, before any instance exists.
	 */
	static Hashtable mMethods = new Hashtable();
	static {
		mMethods.put("setscalar", new Integer(setscalar));
		mMethods.put("recordhistory", new Integer(recordhistory));
		mMethods.put("getscalar", new Integer(getscalar));
		mMethods.put("gethistorycount", new Integer(gethistorycount));
		mMethods.put("gethistorysum", new Integer(gethistorysum));
		mMethods.put("getalias", new Integer(getalias));
		mMethods.put("setalias", new Integer(setalias));
		mMethods.put("getcommerceid", new Integer(getcommerceid));
		mMethods.put("setcommerceid", new Integer(setcommerceid));
		mMethods.put("gethistoryearliest", new Integer(gethistoryearliest));
		mMethods.put("gethistorylatest", new Integer(gethistorylatest));
		mMethods.put("getaccessid", new Integer(getaccessid));
		mMethods.put("setaccessid", new Integer(setaccessid));
		mMethods.put("loadscalarobject", new Integer(loadscalarobject));
		mMethods.put("savescalarobject", new Integer(savescalarobject));
		mMethods.put("flushinactive", new Integer(flushinactive));
		mMethods.put("mergeinactive", new Integer(mergeinactive));
	}
	
	/**
	 * Parameter names shared by several cases. STARTDATE and ENDDATE bound the history queries,
	 * and STARTDATE also carries the cutoff for the two inactive-data calls.
	 */
	protected static final String startdate = "STARTDATE";
	protected static final String enddate = "ENDDATE";
	protected static final String key = "KEY";
	protected static final String object = "OBJECT";

	/**
	 * Returns null in every case, because results reach the caller only through setVar or
	 * ics.SetObj.
	 */
	protected String worker(ICS ics, FTValList vIn, FTValList vOut)
	throws Exception
	{
		String retval = null;
		
		IVisitorDataManager vdm = VisitorDataManagerFactory.getVDM(ics);
		
		switch(mMethod)
		{
			case getalias: setVar(ics, vIn, "VARNAME", vdm.getAlias(getRequiredString(vIn, key))); break;
			case getaccessid: setVar(ics, vIn, "VARNAME", vdm.getAccessID(getRequiredString(vIn, key))); break;
			// The commerce id is the access id stored under the fixed key "tx", so getaccessid
			// with KEY set to tx reads the value that setcommerceid writes.
			case getcommerceid: setVar(ics, vIn, "VARNAME", vdm.getAccessID("tx")); break;
			case getscalar: setVar(ics, vIn, "VARNAME", vdm.getScalarDatum(getRequiredString(vIn, "ATTRIBUTE"))); break;
			// The history queries pass 0 and Long.MAX_VALUE as the STARTDATE and ENDDATE defaults,
			// so a call naming neither is given the full range. Count and timestamps are turned
			// into strings, while gethistorysum passes its result through as returned and also
			// requires FIELD.
			case gethistorycount:
				setVar(ics, vIn, "VARNAME",
					Integer.toString(vdm.getHistoryDatumCount(getRequiredString(vIn, "ATTRIBUTE"),
					                                          getOptionalLong(vIn, startdate, 0),
					                                          getOptionalLong(vIn, enddate, Long.MAX_VALUE),
					                                          getOptionalList(ics, vIn, "LIST")))); break;
			case gethistorysum: setVar(ics, vIn, "VARNAME",
					                   vdm.getHistoryDatumSum(getRequiredString(vIn, "ATTRIBUTE"),
					                                          getOptionalLong(vIn, startdate, 0),
					                                          getOptionalLong(vIn, enddate, Long.MAX_VALUE),
					                                          getOptionalList(ics, vIn, "LIST"),
					                                          getRequiredString(vIn, "FIELD"))); break;
			case gethistoryearliest: setVar(ics, vIn, "VARNAME",
					                        Long.toString(vdm.getHistoryDatumEarliestTimestamp(getRequiredString(vIn, "ATTRIBUTE"),
					                                                                           getOptionalLong(vIn, startdate, 0),
					                                                                           getOptionalLong(vIn, enddate, Long.MAX_VALUE),
					                                                                           getOptionalList(ics, vIn, "LIST")))); break;
			case gethistorylatest: setVar(ics, vIn, "VARNAME",
					                      Long.toString(vdm.getHistoryDatumLatestTimestamp(getRequiredString(vIn, "ATTRIBUTE"),
					                                                                      getOptionalLong(vIn, startdate, 0),
					                                                                      getOptionalLong(vIn, enddate, Long.MAX_VALUE),
					                                                                      getOptionalList(ics, vIn, "LIST")))); break;
			case recordhistory: vdm.recordHistoryDatum(
					                getRequiredString(vIn, "ATTRIBUTE"),
					                getOptionalList(ics, vIn, "LIST")); break;
			// VALUE is read straight from vIn rather than through getRequiredString, so it is not
			// checked here as required. The same holds for ID in both access id setters.
			case setscalar: vdm.setScalarDatum(
					                getRequiredString(vIn, "ATTRIBUTE"),
					                vIn.getValString("VALUE")); break;
			case setalias: vdm.setAlias(
					               getRequiredString(vIn, key),
					               vIn.getValString("VALUE")); break;
			case setaccessid: vdm.setAccessID(
					                  getRequiredString(vIn, key),
					                  vIn.getValString("ID")); break;
			case setcommerceid: vdm.setAccessID(
					                    "tx",
					                    vIn.getValString("ID")); break;
			case savescalarobject: vdm.saveScalarObject(getRequiredString(vIn, "ATTRIBUTE"), getRequiredObject(ics, vIn, object)); break;
			// A stored object is bound with ics.SetObj instead of setVar. When nothing is stored,
			// error code -13050 is set with the attribute name, and VARNAME is still bound, to
			// null.
			case loadscalarobject: {
				String attrName = getRequiredString(vIn, "ATTRIBUTE");
				Object x = vdm.loadScalarObject(attrName);
				if(x == null) ErrorCode.Set(ics, -13050, "No such attribute value yet: " + attrName);
				ics.SetObj(getRequiredString(vIn, "VARNAME"), x);
				break;
			}
			// Both maintenance calls take STARTDATE as a required long, unlike the history
			// queries, where it is optional.
			case flushinactive: vdm.flushInactiveData(getRequiredLong(vIn, startdate)); break;
			case mergeinactive: vdm.mergeInactiveVisitors(getRequiredLong(vIn, startdate)); break;
			default: throw new Exception("Invalid tag method!");
		}
		
		return (retval);
	}

	protected Hashtable getMethodHash()
	{
		return (mMethods);
	}
}
