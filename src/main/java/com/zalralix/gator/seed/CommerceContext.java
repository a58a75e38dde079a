/*
 * Dispatches a named tag method to an ICommerceContext, which CommerceContextFactory returns for
 * the current ICS. Arguments are read from the input value list, and results are published back as
 * ICS variables, objects or registered lists. mMethods maps each lowercase method name to an
 * integer code and is exposed through getMethodHash. worker switches on the inherited mMethod
 * field and runs the matching context call. The shared string constants name the tag attributes
 * that the recommendation branches read. worker always returns null, so results travel only
 * through the ICS side effects.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.CommerceContextFactory;
import com.zalralix.gator.interfaces.ICart;
import com.zalralix.gator.interfaces.ICommerceContext;

import java.util.Hashtable;

public class CommerceContext
        extends BaseSeed {

    /**
     * Method codes used as switch labels in worker. Each must equal the Integer stored for its
     * name in mMethods, and the codes must stay distinct, or two names would reach the same case.
     */
    protected static final int setsegmentcutoff = 1;
    protected static final int setpromotioncutoff = 2;
    protected static final int calculatesegments = 3;
    protected static final int calculatepromotions = 4;
    protected static final int getsegments = 5;
    protected static final int getpromotions = 6;
    protected static final int setcurrentcart = 7;
    protected static final int getcurrentcart = 8;
    protected static final int getratings = 9;
    protected static final int discountcart = 12;
    protected static final int discounttempcart = 13;
    protected static final int saveall = 14;
    protected static final int getrecommendations = 15;
    protected static final int getsinglerecommendation = 16;
    protected static final int getabandonedcartsessions = 17;
    protected static final int getsessioncart = 18;
    protected static final int logout = 19;
    protected static final int verifysegmentdependency = 20;
    protected static final int verifyadvcolsdependency = 21;
    protected static final int setsegments = 22;
    protected static final int isuserinsegment = 23;
    protected static final int inform = 24;

    /**
     * Name-to-code table, filled once in the static block below. Keys are the lowercase tag method
     * names and values are boxed copies of the codes above. A name with no entry here has no route
     * into worker.
     */
    static Hashtable mMethods = new Hashtable();

    static {
        mMethods.put("setsegmentcutoff", new Integer(setsegmentcutoff));
        mMethods.put("setpromotioncutoff", new Integer(setpromotioncutoff));
        mMethods.put("calculatesegments", new Integer(calculatesegments));
        mMethods.put("calculatepromotions", new Integer(calculatepromotions));
        mMethods.put("getsegments", new Integer(getsegments));
        mMethods.put("setsegments", new Integer(setsegments));
        mMethods.put("getpromotions", new Integer(getpromotions));
        mMethods.put("setcurrentcart", new Integer(setcurrentcart));
        mMethods.put("getcurrentcart", new Integer(getcurrentcart));
        mMethods.put("getratings", new Integer(getratings));
        mMethods.put("discountcart", new Integer(discountcart));
        mMethods.put("discounttempcart", new Integer(discounttempcart));
        mMethods.put("saveall", new Integer(saveall));
        mMethods.put("getrecommendations", new Integer(getrecommendations));
        mMethods.put("getsinglerecommendation", new Integer(getsinglerecommendation));
        mMethods.put("getabandonedcartsessions", new Integer(getabandonedcartsessions));
        mMethods.put("getsessioncart", new Integer(getsessioncart));
        mMethods.put("logout", new Integer(logout));
        mMethods.put("verifysegmentdependency", new Integer(verifysegmentdependency));
        mMethods.put("verifyadvcolsdependency", new Integer(verifyadvcolsdependency));
        mMethods.put("isuserinsegment", new Integer(isuserinsegment));
        mMethods.put("inform", new Integer(inform));
    }

    /**
     * Attribute names read from vIn. COLLECTION, COLLECTIONID, TYPEVARNAME and FILTER are the ones
     * used by the recommendation branches.
     */
    public static final String collection = "COLLECTION";
    public static final String collectionid = "COLLECTIONID";
    public static final String typevarname = "TYPEVARNAME";
    public static final String filter = "FILTER";
    protected static final String startdate = "STARTDATE";
    protected static final String enddate = "ENDDATE";
    protected static final String session = "SESSION";
    protected static final String deptype = "DEPTYPE";

    /**
     * Maps the DEPTYPE attribute to the integer passed to the recommendation calls. exact yields 2
     * and exists yields 0. Null yields -1, and so does any other text, including a different
     * letter case such as Exact, because equals is case-sensitive.
     */
    protected static int stringToDepType(String s) {
        if (s == null) {
            return -1;
        } // special status.
        else if (s.equals("exact")) {
            return 2;
        } else if (s.equals("exists")) {
            return 0;
        } else {
            return -1;
        } // unspecified
    }

    /**
     * Runs the operation selected by mMethod. The context is fetched anew from the factory on
     * every call, so this seed keeps no context of its own between calls. The optional getters
     * take a fallback such as 50, 0 or false as their last argument.
     */
    protected String worker(ICS ics, FTValList vIn, FTValList vOut)
            throws Exception {
        ICommerceContext icc = CommerceContextFactory.getCommerceContext(ics);
        switch (mMethod) {
            case setsegmentcutoff:
                icc.setSegmentCutoff(getRequiredInteger(vIn, "VALUE"));
                break;
            case setpromotioncutoff:
                icc.setPromotionCutoff(getRequiredInteger(vIn, "VALUE"));
                break;
            case calculatesegments:
                icc.setupEffectiveSegments();
                break;
            case calculatepromotions:
                icc.setupEffectivePromotions();
                break;
            case getsegments:
                // Publishes the context's effective segments as a registered list under the name
                // given in LISTVARNAME.
                ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                        icc.getEffectiveSegments());
                break;
            case setsegments:
                // VALUE is passed to the context as one unparsed string.
                icc.setupEffectiveSegmentNames(getRequiredString(vIn, "VALUE"));
                break;
            case getpromotions:
                ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                        icc.getEffectivePromotions());
                break;
            case setcurrentcart:
                // cartObj is declared here but assigned and used again by getcurrentcart and
                // getsessioncart. The switch body is a single scope, so this declaration must stay
                // in an earlier case, and each later case must assign it before use.
                ICart cartObj =
                        (ICart) getRequiredObject(ics, vIn, "CART");
                icc.setCurrentCart(cartObj);
                break;
            case getcurrentcart:
                cartObj = icc.getCurrentCart();
                ics.SetObj(getRequiredString(vIn, "VARNAME"), cartObj);
                break;
            case getratings:
                // The ASSETS list is wrapped as a typed query list keyed by its assettype column
                // and rated with the DEFAULTRATING integer. Only the plain result list of the
                // returned query is registered under LISTVARNAME.
                IList assetList = getRequiredList(ics, vIn, "ASSETS");
                ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                        icc.getRatings(TypedQueryListFactory.makeGlobal("assettype"
                                ,
                                QueryListFactory.makeList(assetList)),
                                getRequiredInteger(vIn, "DEFAULTRATING"))
                                .getQueryList().getResults());
                break;
            case discountcart:
                icc.applyCartDiscounts();
                break;
            case discounttempcart:
                // Unlike discountcart, this case passes the cart object named by CART instead of
                // calling the no-argument form.
                icc.applyCartDiscounts((ICart)
                        getRequiredObject(ics, vIn, "CART"));
                break;
            case saveall:
                icc.saveAll();
                break;
            case getrecommendations:
                // COLLECTIONID takes precedence. When it is present, the ID form is called and
                // COLLECTION is never read. When it is absent, COLLECTION becomes required. colid
                // is reused by the next case.
                String colid = vIn.getValString(collectionid);
                if (colid == null) {
                    // The arguments, in order, are: LIST, VALUE (default 50), MAXCOUNT (default
                    // 0), a fixed null, FILTER (default false), the DEPTYPE code from
                    // stringToDepType, ENGINE and ENGINEPARAMETERS. Both branches pass the same
                    // arguments except for the collection key.
                    ics.RegisterList(
                            getRequiredString(vIn, "LISTVARNAME"),
                            icc.getRecommendations(
                                    getRequiredString(vIn, collection),
                                    getOptionalList(ics, vIn, "LIST"),
                                    getOptionalInteger(vIn, "VALUE", 50),
                                    getOptionalInteger(vIn, "MAXCOUNT", 0),
                                    null,
                                    getOptionalBoolean(vIn, filter, false),
                                    stringToDepType(
                                            getOptionalString(vIn, deptype))
                                    , getOptionalString(vIn, "ENGINE"),
                                    getOptionalList(ics, vIn, "ENGINEPARAMETERS")));
                } else {
                    ics.RegisterList(
                            getRequiredString(vIn, "LISTVARNAME"),
                            icc.getRecommendationsFromID(
                                    colid,
                                    getOptionalList(ics, vIn, "LIST"),
                                    getOptionalInteger(vIn, "VALUE", 50),
                                    getOptionalInteger(vIn, "MAXCOUNT", 0),
                                    null,
                                    getOptionalBoolean(vIn, filter, false),
                                    stringToDepType(
                                            getOptionalString(vIn, deptype))
                                    , getOptionalString(vIn, "ENGINE"),
                                    getOptionalList(ics, vIn, "ENGINEPARAMETERS")));
                }
                break;
            case getsinglerecommendation:
                // Follows the same COLLECTIONID-over-COLLECTION rule as getrecommendations, but
                // the count argument is fixed at 1 instead of MAXCOUNT.
                colid = vIn.getValString(collectionid);
                IList x;
                if (colid == null) {
                    x = icc.getRecommendations(
                            getRequiredString(vIn, collection),
                            getOptionalList(ics, vIn, "LIST"),
                            getOptionalInteger(vIn, "VALUE", 50),
                            1,
                            null,
                            getOptionalBoolean(vIn, filter, false),
                            stringToDepType(
                                    getOptionalString(vIn, deptype)),
                            getOptionalString(vIn, "ENGINE"),
                            getOptionalList(ics, vIn, "ENGINEPARAMETERS"));

                } else {
                    x = icc.getRecommendationsFromID(
                            colid,
                            getOptionalList(ics, vIn, "LIST"),
                            getOptionalInteger(vIn, "VALUE", 50),
                            1,
                            null,
                            getOptionalBoolean(vIn, filter, false),
                            stringToDepType(
                                    getOptionalString(vIn, deptype)),
                            getOptionalString(vIn, "ENGINE"),
                            getOptionalList(ics, vIn, "ENGINEPARAMETERS"));
                }
                // An empty result sets both output variables to null rather than leaving earlier
                // values in place, then leaves the switch early.
                if (!x.hasData()) {
                    setVar(ics, vIn, typevarname, null);
                    setVar(ics, vIn, "VARNAME", null);
                    break;
                }
                // Copies the assettype and assetid columns of the list's current row into the
                // variables named by TYPEVARNAME and VARNAME.
                setVar(ics, vIn, typevarname, x.getValue("assettype"));
                setVar(ics, vIn, "VARNAME", x.getValue("assetid"));
                break;
            case getabandonedcartsessions:
                // STARTDATE defaults to 0, leaving the range open at its start, while ENDDATE is
                // required. Both are read as longs.
                ics.RegisterList(
                        getRequiredString(vIn, "LISTVARNAME"),
                        icc.getAbandonedCartSessions(
                                getOptionalLong(vIn, startdate, 0),
                                getRequiredLong(vIn, enddate)));
                break;
            case getsessioncart:
                // Produces the same output as getcurrentcart, but passes the SESSION string to
                // select whose cart is returned.
                cartObj = icc.getCurrentCart(getRequiredString(vIn, session));
                ics.SetObj(getRequiredString(vIn, "VARNAME"), cartObj);
                break;
            case logout:
                icc.logOut();
                break;
            case verifysegmentdependency:
                // The dependency result is turned into text with String.valueOf before being
                // stored under the name in VARNAME.
                setVar(ics, vIn, "VARNAME", String.valueOf(icc.verifySegmentDependency(getRequiredLong(vIn, "ID"))));
                break;
            case verifyadvcolsdependency:
                setVar(ics, vIn, "VARNAME", String.valueOf(icc.verifyAdvColsDependency(getRequiredLong(vIn, "ID"))));
                break;
            case isuserinsegment:
                // The attribute key here is the lowercase segmentid, unlike the uppercase keys
                // used elsewhere. The boolean is stored as the text true or false.
                boolean b =  icc.isUserInSegment(getRequiredString(vIn, "segmentid"));
                setVar(ics, vIn, "VARNAME", String.valueOf(b));
                break;
            case inform:
                // All three arguments are optional, so inform runs even when none of them is set.
                icc.inform(getOptionalList(ics, vIn, "LIST")
                        , getOptionalString(vIn, "ENGINE")
                        , getOptionalList(ics, vIn, "ENGINEPARAMETERS")) ;
            break;
            default:
                // Reached when mMethod holds a code that has no case here.
                throw new java.lang.Exception("Invalid tag method!");
        }
        // Usually nothing is returned, this should just be null.
        return null;
    }


    /**
     * Returns the shared static table itself, so a change made through it affects every instance.
     */
    protected Hashtable getMethodHash() {
        return mMethods;
    }
}
