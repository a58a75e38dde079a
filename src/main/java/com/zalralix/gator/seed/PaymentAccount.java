/*
 * Lets tag calls create a payment account object and work with it. create builds one with
 * PaymentAccountFactory.make and stores it under the name in OBJVARNAME with ics.SetObj. Each of
 * the other twelve methods fetches the account back with getObject, then writes scalar results
 * through setVar with the VARNAME key or registers lists under LISTVARNAME. Parameters pass
 * between tag code and the account as a two-column name/value list, converted by makeMapFromList
 * and makeListFromMap. worker returns null and throws on an unmapped code.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.gator.interfaces.IPaymentAccount;
import com.zalralix.gator.interfaces.PaymentAccountFactory;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class PaymentAccount extends BaseSeed {

    /**
     * Key names read from vIn; parameter serves setparameter, getparameter and
     * getlegalparametervalues alike.
     */
    protected static final String parameter = "PARAMETER";
    protected static final String objvarname = "OBJVARNAME";
    protected static final String userid = "USERID";
    protected static final int create = 1;
    protected static final int tostring = 2;
    protected static final int fromstring = 3;
    protected static final int getaccountid = 4;
    protected static final int getuserid = 5;
    protected static final int geterrors = 6;
    protected static final int setparameters = 7;
    protected static final int getparameters = 8;
    protected static final int setparameter = 9;
    protected static final int getparameter = 10;
    protected static final int getlegalparametervalues = 11;
    protected static final int clear = 12;
    protected static final int setuserid = 13;
    /**
     * Name-to-code table returned by getMethodHash. The order of the puts does not matter, so
     * setuserid, code 13, can sit beside getuserid; only each code's match with a case label does.
     */
    static Hashtable mMethods = new Hashtable();

    static {
        // populate reflection map.
        mMethods.put("create", new Integer(create));
        mMethods.put("tostring", new Integer(tostring));
        mMethods.put("fromstring", new Integer(fromstring));
        mMethods.put("getaccountid", new Integer(getaccountid));
        mMethods.put("getuserid", new Integer(getuserid));
        mMethods.put("setuserid", new Integer(setuserid));
        mMethods.put("geterrors", new Integer(geterrors));
        mMethods.put("setparameters", new Integer(setparameters));
        mMethods.put("getparameters", new Integer(getparameters));
        mMethods.put("setparameter", new Integer(setparameter));
        mMethods.put("getparameter", new Integer(getparameter));
        mMethods.put("getlegalparametervalues", new Integer(getlegalparametervalues));
        mMethods.put("clear", new Integer(clear));

    }

    protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
        IPaymentAccount acct;
        switch (mMethod) {

            case create:
                acct = PaymentAccountFactory.make(ics);
                // The account is stored directly with ics.SetObj under OBJVARNAME, so later calls
                // must supply vIn that lets getObject find it again.
                ics.SetObj(getRequiredString(vIn, objvarname), acct);
                break;

            case tostring:
                acct = (IPaymentAccount) getObject(ics, vIn);
                setVar(ics, vIn, "VARNAME", acct.toString());
                break;

            case fromstring:
                acct = (IPaymentAccount) getObject(ics, vIn);
                // fromstring changes the fetched account in place from the required VALUE string;
                // nothing is written back to ics.
                acct.fromString(getRequiredString(vIn, "VALUE"));
                break;

            case getaccountid:
                acct = (IPaymentAccount) getObject(ics, vIn);
                setVar(ics, vIn, "VARNAME", acct.getAccountID());
                break;

            case getuserid:
                acct = (IPaymentAccount) getObject(ics, vIn);
                setVar(ics, vIn, "VARNAME", acct.getUserID());
                break;

            case geterrors:
                acct = (IPaymentAccount) getObject(ics, vIn);
                ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                 acct.getErrors());
                break;

            case setparameters:
                acct = (IPaymentAccount) getObject(ics, vIn);
                // The input list must have name and value columns. It becomes a map before
                // setParameters sees it, and a null list becomes a null map.
                acct.setParameters(makeMapFromList(getRequiredList(ics, vIn, "LIST")));
                break;

            case getparameters:
                acct = (IPaymentAccount) getObject(ics, vIn);
                ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                 makeListFromMap(acct.getParameters()));
                break;

            case setparameter:
                acct = (IPaymentAccount) getObject(ics, vIn);
                // VALUE is read with getValString, so unlike PARAMETER it is not checked here.
                acct.setParameterValue(getRequiredString(vIn, parameter), vIn.getValString("VALUE"));
                break;

            case getparameter:
                acct = (IPaymentAccount) getObject(ics, vIn);
                setVar(ics, vIn, "VARNAME", acct.getParameterValue(getRequiredString(vIn, parameter)));
                break;

            case getlegalparametervalues:
                acct = (IPaymentAccount) getObject(ics, vIn);
                ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                 acct.getLegalParameterValues(getRequiredString(vIn, parameter)));
                break;

            case clear:
                acct = (IPaymentAccount) getObject(ics, vIn);
                acct.clear();
                break;

            case setuserid:
                acct = (IPaymentAccount) getObject(ics, vIn);
                // USERID is read with getOptionalString rather than getRequiredString.
                acct.setUserID(getOptionalString(vIn, userid));
                break;

            default:
                throw new Exception("Invalid tag method!");
        }
        return (null);
    }

    /**
     * Copies each row of x into a Hashtable keyed by its name column, holding its value column,
     * and returns null for a null list. A later row with the same name replaces the earlier one,
     * so rows (a,1), (b,2), (a,3) give {a=3, b=2}. Hashtable.put throws NullPointerException if a
     * name or value is null.
     */
    protected Map makeMapFromList(IList x) throws NoSuchFieldException {
        if (x == null) {
            return null;
        }

        Hashtable ht = new Hashtable();
        // Rows are addressed from 1, so i=0 reads row 1, and the loop ends at the first row for
        // which moveToRow returns false.
        for (int i = 0; x.moveToRow(3, i + 1); i++) {
            String name = x.getValue("name");
            String value = x.getValue("value");
            ht.put(name, value);
        }

        return ht;
    }

    /**
     * Builds a DoubleStringList sized to the map, with name and value columns and one row per key,
     * and returns null for a null map. Row order follows the map's key iteration, not any order of
     * insertion. Keys and values are cast to String, so a non-String entry throws
     * ClassCastException.
     */
    protected IList makeListFromMap(Map x) {
        if (x == null) {
            return null;
        }

        DoubleStringList dsl = new DoubleStringList(x.size(), "name", "value");
        Iterator enoom = x.keySet().iterator();
        for (int i = 0; (enoom.hasNext()); i++) {
            String name = (String) enoom.next();
            String value = (String) x.get(name);
            // setRow takes a 0-based index, so the first key lands in row 0.
            dsl.setRow(i, name, value);
        }

        return dsl;
    }

    protected Hashtable getMethodHash() {
        return mMethods;
    }

} // class
