/*
 * Exposes a commerce user and its payment accounts as tag methods: worker maps the selected method
 * code to calls on an ICommerceUser kept as a stored object and on the ICommerceEngine made for
 * the current ICS. create and fromstring build a new user and store it with setObject. Every other
 * method works on the user fetched back with getObject. Results come back as VARNAME strings,
 * often "true" or "false", or as lists registered under LISTVARNAME. makeMapFromList and
 * makeListFromMap convert name/value lists to and from maps.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.gator.interfaces.CommerceEngineFactory;
import com.zalralix.gator.interfaces.CommerceUserFactory;
import com.zalralix.gator.interfaces.ICommerceEngine;
import com.zalralix.gator.interfaces.ICommerceUser;
import com.zalralix.gator.interfaces.IPaymentAccount;
import com.zalralix.gator.interfaces.PaymentAccountFactory;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class CommerceUser extends BaseSeed {
	/**
	 * Method codes that worker switches on; each must be distinct and must match its entry in
	 * mMethods.
	 */
	protected static final int create             = 1;
	protected static final int clear              = 2;
	protected static final int tostring           = 3;
	protected static final int fromstring         = 4;
	protected static final int setparameters      = 5;
	protected static final int setparameter       = 6;
	protected static final int getparameters      = 7;
	protected static final int getparameter       = 8;
	protected static final int getlegalvalues     = 9;
	protected static final int geterrors          = 10;
	protected static final int setchallenges      = 11;
	protected static final int getchallenges      = 12;
	protected static final int register           = 13;
	protected static final int modify             = 14;
	protected static final int lookup             = 15;
	protected static final int authenticate       = 16;
	protected static final int testchallenge      = 17;
	protected static final int getlegalpmtbrands  = 18;
	protected static final int getallpmtaccts     = 19;
	protected static final int createpmtacct      = 20;
	protected static final int modifypmtacct      = 21;
	protected static final int deletepmtacct      = 22;


	/**
	 * Shared static map from each lowercase tag method name to its code, returned by
	 * getMethodHash.
	 */
	static Hashtable mMethods = new Hashtable();
	static {
		mMethods.put("create",             new Integer(CommerceUser.create));
		mMethods.put("clear",              new Integer(CommerceUser.clear));
		mMethods.put("tostring",           new Integer(CommerceUser.tostring));
		mMethods.put("fromstring",         new Integer(CommerceUser.fromstring));
		mMethods.put("setparameters",      new Integer(CommerceUser.setparameters));
		mMethods.put("setparameter",       new Integer(CommerceUser.setparameter));
		mMethods.put("getparameters",      new Integer(CommerceUser.getparameters));
		mMethods.put("getparameter",       new Integer(CommerceUser.getparameter));
		mMethods.put("getlegalvalues",     new Integer(CommerceUser.getlegalvalues));
		mMethods.put("geterrors",          new Integer(CommerceUser.geterrors));
		mMethods.put("setchallenges",      new Integer(CommerceUser.setchallenges));
		mMethods.put("getchallenges",      new Integer(CommerceUser.getchallenges));
		mMethods.put("register",           new Integer(CommerceUser.register));
		mMethods.put("modify",             new Integer(CommerceUser.modify));
		mMethods.put("lookup",             new Integer(CommerceUser.lookup));
		mMethods.put("authenticate",       new Integer(CommerceUser.authenticate));
		mMethods.put("testchallenge",      new Integer(CommerceUser.testchallenge));
		mMethods.put("getlegalpmtbrands",  new Integer(CommerceUser.getlegalpmtbrands));
		mMethods.put("getallpmtaccts",     new Integer(CommerceUser.getallpmtaccts));
		mMethods.put("createpmtacct",      new Integer(CommerceUser.createpmtacct));
		mMethods.put("modifypmtacct",      new Integer(CommerceUser.modifypmtacct));
		mMethods.put("deletepmtacct",      new Integer(CommerceUser.deletepmtacct));
	}

	protected static final String id     = "ID";

	/**
	 * Makes the engine before dispatching, even for methods that only touch the user, then
	 * branches on mMethod; it always returns null, so results leave only through setVar and
	 * RegisterList.
	 */
	protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
		// Get the commerce engine for this ICS.
		ICommerceEngine engine = CommerceEngineFactory.make(ics);

		// create and fromstring are handled before getObject because they produce the user that
		// the other methods later fetch.
		if (mMethod == CommerceUser.create) {
			ICommerceUser user = CommerceUserFactory.make(ics);
			setObject(ics, vIn, user);
			return null;
		} else if (mMethod == CommerceUser.fromstring) {
			ICommerceUser user = CommerceUserFactory.make(ics);
			// The serialized user is passed in the VARNAME argument itself and fromString fills
			// the new user from it, pairing with tostring, which writes user.toString() out.
			user.fromString(getRequiredString(vIn, "VARNAME"));
			setObject(ics, vIn, user);
			return null;
		}

		// Get the stored user object
		ICommerceUser user = (ICommerceUser)getObject(ics, vIn);

		String tmp = null;
		IPaymentAccount paymentAccount;
		IList tmpList;
		boolean flag;

		switch (mMethod) {
		case clear:
			user.clear();
			break;

		case tostring:
			setVar(ics, vIn, "VARNAME", user.toString());
			break;

		case setparameters:
			// Rows of the LIST argument become a name-to-value map; a later row with the same name
			// overwrites an earlier one.
			user.setParameters(makeMapFromList(getRequiredList(ics, vIn, "LIST")));
			break;

		case setparameter:
			// FIELD goes through the required accessor but VALUE is read with plain getValString.
			user.setParameterValue(getRequiredString(vIn, "FIELD"), vIn.getValString("VALUE"));
			break;

		case getparameters:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),	makeListFromMap(user.getParameters()));
			break;

		case getparameter:
			setVar(ics, vIn, "VARNAME", user.getParameterValue(getRequiredString(vIn, "FIELD")));
			break;

		case getlegalvalues:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
							 user.getLegalParameterValues(getRequiredString(vIn,"FIELD")));
			break;

		case geterrors:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), user.getErrors());
			break;

		case setchallenges:
			user.setChallenges(makeMapFromList(getRequiredList(ics, vIn, "LIST")));
			break;

		case getchallenges:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),	makeListFromMap((user.getChallenges())));
			break;

		case register:
			// register and modify both commit through commitUserData; the engine's boolean result
			// becomes the string "true" or "false".
			setVar(ics, vIn, "VARNAME", engine.commitUserData(user) ? "true" : "false");
			break;

		case modify:
			setVar(ics, vIn, "VARNAME", engine.commitUserData(user) ? "true" : "false");
			break;

		case lookup:
			// The access name already set on the user is the lookup key, and the user object
			// itself is passed along with it.
			setVar(ics, vIn, "VARNAME", engine.lookupUserData(user.getAccessName(), user) ? "true" : "false");
			break;

		case authenticate:
		{
			// A non-null result from checkUser counts as a match; only then is lookupUserData run,
			// so VARNAME is "true" only when both the password check and the lookup succeed.
			boolean checkOK = engine.checkUser(user.getAccessName(), "password",
											   user.getParameterValue("password")) != null;
			if (checkOK)
				checkOK = engine.lookupUserData(user.getAccessName(), user);
			setVar(ics, vIn, "VARNAME", checkOK ? "true" : "false");
		} break;

		case testchallenge:
			// Same non-null test as authenticate, but the field name and value come from FIELD and
			// VALUE instead of the stored password parameter.
			setVar(ics, vIn, "VARNAME", engine.checkUser(user.getAccessName(),
														 getRequiredString(vIn,"FIELD"),
														 getRequiredString(vIn, "VALUE")) != null ? "true" : "false");
			break;

		case getlegalpmtbrands:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), engine.getAvailablePaymentBrands());
			break;

		case getallpmtaccts:
			// These names are the columns requested for the summary list of this user's payment
			// accounts.
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),	engine.getPaymentAccountSummary(user.getUserID(),
				new String[] {"name", "accountID",
							  "billToAddress-name1", "billToAddress-name2",
							  "billToAddress-address1", "billToAddress-address2",
							  "billToAddress-city", "billToAddress-state",	"billToAddress-country",
							  "billToAddress-telephone", "billToAddress-postalCode",
							  "expirationDate", "brandID","ccn", "issueNumber",
							  "extraInstrumentInfo", "poNumber", "poComments"}));
			break;

		case createpmtacct:

			paymentAccount = PaymentAccountFactory.make(ics);
			// The new account is tied to the current user's ID before the LIST name/value rows set
			// its other parameters and it is committed.
			paymentAccount.setUserID(user.getUserID());
			tmpList = getRequiredList(ics, vIn, "LIST");
			flag = true;

			processPaymentAccountList(paymentAccount, tmpList);
			flag = engine.commitPaymentAccount(paymentAccount);
			setVar(ics, vIn, "VARNAME", flag ? "true" : "false");
			break;

		case modifypmtacct:

			paymentAccount = PaymentAccountFactory.make(ics);
			tmpList = getRequiredList(ics, vIn, "LIST");

			// This first pass mainly places accountID on the fresh account, so getPaymentAccount
			// can load the stored account by that ID.
			processPaymentAccountList(paymentAccount, tmpList);

			flag = true;
			if (!engine.getPaymentAccount(paymentAccount.getParameterValue("accountID"), paymentAccount)) {
				flag = false;
			} else {
				// Applied again after the load so the submitted values replace those just read
				// from storage; if the load fails nothing is committed and VARNAME is "false".
				processPaymentAccountList(paymentAccount, tmpList);
				flag = engine.commitPaymentAccount(paymentAccount);
			}

			setVar(ics, vIn, "VARNAME", flag ? "true" : "false");
			break;

		case deletepmtacct:
			// VARNAME is set to "true" without checking any result, so it only means
			// deletePaymentAccount returned without throwing.
			engine.deletePaymentAccount(getRequiredString(vIn, "ID"));
			setVar(ics, vIn, "VARNAME", "true");
			break;

		default:
			throw new Exception("Invalid tag method!");
		}
		return null;
	}

	/**
	 * Copies each name/value row of list onto the account as a parameter; an empty list leaves the
	 * account unchanged.
	 */
	protected static void processPaymentAccountList(IPaymentAccount paymentAccount, IList list)
		throws NoSuchFieldException {

		int idx = 0;
		// Walk the rows (1-based) until moveToRow fails
		while (list.moveToRow(3, idx + 1)) {
			paymentAccount.setParameterValue(list.getValue("name"), list.getValue("value"));
			idx++;
		}
	}


	/**
	 * Returns null for a null list; otherwise a Hashtable keyed by the name column, so rows (size,
	 * L) and then (size, M) yield the single entry size=M.
	 */
	protected Map makeMapFromList(IList list) throws NoSuchFieldException {
		if (list == null)
			return null;

		Hashtable ht = new Hashtable();
		String name, value;
		int idx = 0;

		while (list.moveToRow(3, idx + 1)) {
			name  = list.getValue("name");
			value = list.getValue("value");

			ht.put(name, value);
			idx++;
		}

		return ht;
	}

	/**
	 * Returns null for a null map; otherwise fills rows 0 to size-1 in the map's iteration order,
	 * not a sorted one, and keys and values must be Strings or the casts throw ClassCastException.
	 */
	protected IList makeListFromMap(Map map) {
		if (map == null)
			return null;

		DoubleStringList dsl = new DoubleStringList(map.size(), "name", "value");
		String key, val;
		int i = 0;

		Iterator keys = map.keySet().iterator();
		while (keys.hasNext()) {
			key = (String)keys.next();
			val = (String)map.get(key);
			dsl.setRow(i++,key, val);
		}

		return dsl;
	}


	protected Hashtable getMethodHash() {
		return CommerceUser.mMethods;
	}
}
