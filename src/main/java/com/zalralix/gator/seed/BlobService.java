/*
 * Runs blob service operations for a tag: unlike the object-wrapping tags it extends BaseSeed
 * directly and obtains a service from BlobServiceFactory on each call, then dispatches on the
 * method code mapped in its table. Results go either to a registered list or to the string
 * variable named by VARNAME, and worker itself always returns null.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.BlobServiceFactory;
import com.zalralix.gator.interfaces.IBlobService;

import java.util.Hashtable;

public class BlobService extends BaseSeed {
	protected static final int install      = 1;
	protected static final int deinstall    = 2;
	protected static final int readdata     = 3;
	protected static final int getidcolumn  = 4;
	protected static final int gettablename = 5;
	protected static final int geturlcolumn = 6;

	static Hashtable mMethods = new Hashtable();
	static {
		mMethods.put("install",      new Integer(install));
		mMethods.put("deinstall",    new Integer(deinstall));
		mMethods.put("readdata",     new Integer(readdata));
		mMethods.put("getidcolumn",  new Integer(getidcolumn));
		mMethods.put("gettablename", new Integer(gettablename));
		mMethods.put("geturlcolumn", new Integer(geturlcolumn));
	}

	protected static final String id        = "ID";
	

	protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
		// The service is obtained from the factory on every call; this class keeps no reference to
		// it between calls.
		IBlobService bs = BlobServiceFactory.make(ics);
		switch (mMethod) {
		case install:
			bs.install();
			break;
		case deinstall:
			bs.deinstall();
			break;
		case readdata:
			// The data read for ID is registered as a list under LISTVARNAME rather than stored in
			// a variable.
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
					bs.readBinaryData(getRequiredString(vIn, BlobService.id), false));
			break;
		case getidcolumn:
			setVar(ics, vIn, "VARNAME", bs.getIDColumn());
			break;
		case gettablename:
			setVar(ics, vIn, "VARNAME", bs.getTableName());
			break;
		case geturlcolumn:
			setVar(ics, vIn, "VARNAME", bs.getURLColumn());
			break;
		default:
			throw new Exception("Invalid tag method!");
		}
		return null;
	}

	protected Hashtable getMethodHash() {
		return mMethods;
	}
}
