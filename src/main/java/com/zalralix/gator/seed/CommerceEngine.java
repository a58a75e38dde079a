/*
 * Routes tag methods to an ICommerceEngine made by CommerceEngineFactory on each call. The
 * operations cover the connection check, stores, locale, currency, users, carts, orders and
 * payment accounts. Arguments come from vIn under the attribute-name constants. Results return as
 * text variables (booleans rendered as true or false), ICS objects or registered lists. The
 * helpers convert between plain arrays or maps and ICS lists: setStringArrayList and
 * setObjectArray publish arrays, and makeMapFromList turns a name/value list into a map.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.gator.interfaces.CartFactory;
import com.zalralix.gator.interfaces.CommerceEngineFactory;
import com.zalralix.gator.interfaces.CommerceUserFactory;
import com.zalralix.gator.interfaces.ICart;
import com.zalralix.gator.interfaces.ICommerceEngine;
import com.zalralix.gator.interfaces.ICommerceUser;
import com.zalralix.gator.interfaces.IPaymentAccount;
import com.zalralix.gator.interfaces.PaymentAccountFactory;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * The class variable mMethods contains a list of supported methods.  This 
 * variable can be accessed using getMethodHash().
 */
public class CommerceEngine extends BaseSeed {
  // This list of variable names is used like an enum; it is the namespace
  // for the tag attributes
  protected static final String objvarname = "OBJVARNAME",
                                 locale = "LOCALE",
                                 storeid = "STOREID",
                                 userid = "USERID",
                                 username = "USERNAME",
                                 credential = "CREDENTIAL",
                                 startdate = "STARTDATE",
                                 enddate = "ENDDATE",
                                 object = "OBJECT",
                                 prefix = "PREFIX",
                                 accountid = "ACCOUNTID";
                                 
                                 
  /**
   * Method codes for the worker switch. Each must match its entry in mMethods below and stay
   * unique.
   */
  protected static final int checkconnection = 1,
                             getstores = 2,
                             setlocale = 3,
                             getlocale = 4,
                             getcurrencycode = 5,
                             roundforcurrency = 6,
                             checkuser = 7,
                             getcredentialtypes = 8,
                             lookupuserdata = 9,
                             getuserdata = 10,
                             checkuserdata = 11,
                             commituserdata = 12,
                             deleteuserdata = 13,
                             checkcart = 14,
                             commitcart = 15,
                             getordersummary = 16,
                             getorders = 17,
                             getpaymentaccountsummary = 22,
                             checkpaymentaccount = 23,
                             commitpaymentaccount = 24,
                             deletepaymentaccount = 25,
                             getpaymentaccount = 26;
  
  // Specify the method name and the var that it maps to above
  static Hashtable mMethods = new Hashtable();
  static {
    // the first parameter is the tag method name, the second param is the
    // integer that is specified above
    mMethods.put("checkconnection", new Integer(checkconnection));
    mMethods.put("getstores", new Integer(getstores));
    mMethods.put("setlocale", new Integer(setlocale));
    mMethods.put("getlocale", new Integer(getlocale));
    mMethods.put("getcurrencycode", new Integer(getcurrencycode));
    mMethods.put("roundforcurrency", new Integer(roundforcurrency));
    mMethods.put("checkuser", new Integer(checkuser));
    mMethods.put("getcredentialtypes", new Integer(getcredentialtypes));
    mMethods.put("lookupuserdata", new Integer(lookupuserdata));
    mMethods.put("getuserdata", new Integer(getuserdata));
    mMethods.put("checkuserdata", new Integer(checkuserdata));
    mMethods.put("commituserdata", new Integer(commituserdata));
    mMethods.put("deleteuserdata", new Integer(deleteuserdata));
    mMethods.put("checkcart", new Integer(checkcart));
    mMethods.put("commitcart", new Integer(commitcart));
    mMethods.put("getordersummary", new Integer(getordersummary));
    mMethods.put("getorders", new Integer(getorders));
    
    mMethods.put("getpaymentaccountsummary", new Integer(getpaymentaccountsummary));
    mMethods.put("checkpaymentaccount", new Integer(checkpaymentaccount));
    mMethods.put("commitpaymentaccount", new Integer(commitpaymentaccount));
    mMethods.put("deletepaymentaccount", new Integer(deletepaymentaccount));
    mMethods.put("getpaymentaccount", new Integer(getpaymentaccount));
  }

  /**
   * This is the method that handles the work for this class.  Any required variables
   * must exist in <code>vIn</code>.  The getters for required variables
   * throw an exception if the variable has not been set.
   */
  protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
    // The engine is created per call, and the local variables below carry users and carts only
    // within one case.
    ICommerceEngine engine = CommerceEngineFactory.make(ics);
    ICommerceUser iuser;
    ICart cartObj;
    switch (mMethod) {
      case (checkconnection) : setVar(ics, vIn, "VARNAME", engine.checkCommerceConnection() ? "true" : "false"); break;
      case (getstores) : setStringArrayList(ics, vIn, "LISTVARNAME", engine.getStores()); break;
      case (setlocale) : engine.setLocale((Locale)getRequiredObject(ics, vIn, locale)); break;
      case (getlocale) : ics.SetObj(getRequiredString(vIn, objvarname), engine.getLocale()); break;
      case (getcurrencycode) : setVar(ics, vIn, "VARNAME", engine.getCurrencyCode(getRequiredString(vIn, storeid))); break;
      // VALUE is parsed with new BigDecimal, so a non-numeric string throws NumberFormatException.
      // The rounded amount is stored as its toString text.
      case (roundforcurrency) : setVar(ics, vIn, "VARNAME", engine.roundForCurrency(getRequiredString(vIn, storeid), new BigDecimal(getRequiredString(vIn, "VALUE"))).toString()); break;
      case (checkuser) : setVar(ics, vIn, "VARNAME", engine.checkUser(getRequiredString(vIn, username), getRequiredString(vIn, credential), getRequiredString(vIn, "VALUE"))); break;
      case (getcredentialtypes) : setStringArrayList(ics, vIn, "LISTVARNAME", engine.getCredentialTypes(getRequiredString(vIn, userid))); break;
      // lookupuserdata and getuserdata both create an empty user and let the engine fill it, keyed
      // by USERNAME or USERID respectively. The filled user is then stored under the name given in
      // OBJVARNAME.
      case (lookupuserdata) :
        iuser = CommerceUserFactory.make(ics);
        engine.lookupUserData(getRequiredString(vIn, username), iuser);
        ics.SetObj(getRequiredString(vIn, objvarname), iuser);
      break;
      case (getuserdata) :
        iuser = CommerceUserFactory.make(ics);
        engine.getUserData(getRequiredString(vIn, userid), iuser);
        ics.SetObj(getRequiredString(vIn, objvarname), iuser);
      break;
      case (checkuserdata) :
        // OBJECT must hold an ICommerceUser, or the cast throws ClassCastException.
        iuser = (ICommerceUser)getRequiredObject(ics,vIn,object);
        setVar(ics, vIn, "VARNAME", engine.checkUserData(iuser)?"true":"false");
      break;
      case (commituserdata) :
        iuser = (ICommerceUser)getRequiredObject(ics,vIn,object);
        setVar(ics, vIn, "VARNAME", engine.commitUserData(iuser)?"true":"false");
      break;
      case (deleteuserdata) :
        engine.deleteUserData(getRequiredString(vIn, userid));
      break;
      case (checkcart) :
        cartObj = (ICart)getRequiredObject(ics, vIn, object);
        // STOREID is optional here, so null reaches checkCart and commitCart when the attribute is
        // absent.
        setVar(ics, vIn, "VARNAME", engine.checkCart(getOptionalString(vIn, storeid), cartObj) ? "true" : "false");
      break;
      case (commitcart) : 
        cartObj = (ICart)getRequiredObject(ics, vIn, object);
        setVar(ics, vIn, "VARNAME", engine.commitCart(getOptionalString(vIn, storeid), cartObj) ? "true" : "false");
      break;
      // LIST becomes a name/value map, which is null when the attribute is missing. STARTDATE
      // defaults to 0 and ENDDATE to Long.MAX_VALUE, so omitting both spans every representable
      // time.
      case (getordersummary) : ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), engine.getOrderSummary(getRequiredString(vIn, userid), makeMapFromList(getOptionalList(ics, vIn, "LIST")), getOptionalLong(vIn, startdate, 0), getOptionalLong(vIn, enddate, Long.MAX_VALUE))); break;
      case (getorders) :
        // Each LIST row supplies one order id in its value column. A new empty cart is made per
        // id, so getOrders can fill rval in the same order as orderIDs.
        IList x = getRequiredList(ics, vIn, "LIST");
        ICart[] rval = new ICart[x.numRows()];
        String[] orderIDs = new String[x.numRows()];
        int i;
        // Row i+1 fills array slot i, so list rows count from 1 while the arrays count from 0. The
        // loop ends when moveToRow reports no such row.
        for (i = 0; x.moveToRow(3, i+1); i++) {
          rval[i] = CartFactory.makeCart(ics);
          orderIDs[i] = x.getValue("value");
        }
        engine.getOrders(orderIDs, rval);
        // Uses the literal PREFIX attribute. For example, with the prefix ord and two orders, this
        // sets ordTotal to 2 and the objects ord0 and ord1.
        setObjectArray(ics, vIn, "PREFIX", rval);
      break;
      case (getpaymentaccountsummary):
        // A missing LIST yields an empty id array rather than null, so the engine always receives
        // an array. Ids are read from the value column, starting at row 1.
        x = getOptionalList(ics, vIn, "LIST");
        String[] paramz;
        if (x!=null) {
          paramz = new String[x.numRows()];
          i = 0;
          while (x.moveToRow(3, i+1)) {
            paramz[i++] = x.getValue("value");
          }
        } else {
          paramz = new String[0];
        }
        ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), engine.getPaymentAccountSummary(getRequiredString(vIn, userid), paramz));
      break;
      case (checkpaymentaccount):
        setVar(ics, vIn, "VARNAME", engine.checkPaymentAccount((IPaymentAccount)getRequiredObject(ics, vIn, object))?"true":"false");
      break;
      case (commitpaymentaccount):
        setVar(ics, vIn, "VARNAME", engine.commitPaymentAccount((IPaymentAccount)getRequiredObject(ics, vIn, object))?"true":"false");
      break;
      case (deletepaymentaccount):
        engine.deletePaymentAccount(getRequiredString(vIn, accountid));
      break;
      case (getpaymentaccount):
        IPaymentAccount acct = PaymentAccountFactory.make(ics);
        // When the engine returns false, null is stored under OBJVARNAME instead of the unfilled
        // account object.
        if (!engine.getPaymentAccount(getRequiredString(vIn, accountid), acct)) {
          acct = null;
        }
        ics.SetObj(getRequiredString(vIn, objvarname), acct);
      break;
      
      // Reached when mMethod holds a code that has no case here.
      default : throw new java.lang.Exception("Invalid tag method!");
    }
    // Usually nothing is returned, this should just be null.
    return null;
  }
  
  /**
   * Reads the list name from vIn, then registers either null when the array is null, or a
   * one-column list whose value column holds array[i] in row i. For example, {USD, EUR} gives a
   * two-row list.
   */
  protected void setStringArrayList(ICS ics, FTValList vIn, String varName, String[] array) throws Exception {
    String rval = getRequiredString(vIn, varName);
    if (array == null) {
      ics.RegisterList(rval, null);
    } else {
      SingleStringList ssl = new SingleStringList(array.length, "value");
      for (int i = 0; i < array.length; i++) {
        ssl.setRow(i, array[i]);
      }
      ics.RegisterList(rval, ssl);
    }
  }
  
  /**
   * Publishes an array as numbered ICS objects plus a count. The value under varPrefix is the
   * stem, stem+Total holds the length as text, and stem+0 through stem+(n-1) hold the elements in
   * array order.
   */
  protected void setObjectArray(ICS ics, FTValList vIn, String varPrefix, Object[] objects) throws Exception {
    String prefixValue = getRequiredString(vIn, varPrefix);
    ics.SetVar(prefixValue+"Total", Integer.toString(objects.length));
    for (int i = 0; i < objects.length; i++) {
      ics.SetObj(prefixValue+i, objects[i]);
    }
  }
  
  // Creates a map from a list with two columns.
  protected Map makeMapFromList(IList x) throws NoSuchFieldException {
    // A null list gives a null map, which getordersummary passes on unchanged.
    if (x == null) return null;
    Hashtable ht = new Hashtable();
    String name;
    String value;
    // Reads the name and value columns of each row, starting at row 1. A repeated name keeps the
    // value from its last row, because Hashtable.put replaces the earlier entry.
    for (int i = 0; x.moveToRow(3, i+1); i++) {
     name = x.getValue("name");
     value = x.getValue("value");
     ht.put(name, value);
    }
    return ht;
  }

  /**
   * This method just provides access to the class hash so 
   * that BaseSeed can determine which method to call.
   */
  protected Hashtable getMethodHash() { return mMethods; }
}
