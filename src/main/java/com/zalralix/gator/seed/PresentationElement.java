/*
 * Answers tag queries about an IPresentationElement passed as obj: its name, data, an attribute
 * value, its child count, one child by index, and lists of child values. Strings go to setVar with
 * the VARNAME key, the count goes to setCounter, a child is stored as an object with ics.SetObj,
 * and lists are registered under LISTVARNAME. Each method reads only the vIn keys it needs, and
 * worker returns null.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IPresentationElement;

import java.util.Hashtable;

public class PresentationElement extends BaseSeedObj
{

    static final int getname = 1;
    static final int getattributevalue = 2;
    static final int getdata = 3;
    static final int getchildcount = 4;
    static final int getchild = 5;
    static final int getchildvalues = 6;
    static final int getchildattrvalues = 7;

    /**
     * Name-to-code table returned by getMethodHash; codes 1 to 7 must match the case labels in
     * worker.
     */
    static Hashtable mMethods = new Hashtable();
    static
    {
               // populate reflection map.
        mMethods.put("getname", new Integer(getname));
        mMethods.put("getattributevalue", new Integer(getattributevalue));
        mMethods.put("getdata", new Integer(getdata));
        mMethods.put("getchildcount", new Integer(getchildcount));
        mMethods.put("getchild", new Integer(getchild));
        mMethods.put("getchildvalues", new Integer(getchildvalues));
        mMethods.put("getchildattrvalues", new Integer(getchildattrvalues));
    }

    /**
     * Key names that worker also writes inline as the literals "ELEMENT" and "INDEX".
     */
    protected static final String element = "ELEMENT";
    protected static final String index = "INDEX";

    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception
    {
        IPresentationElement ipo = (IPresentationElement) obj;
        switch (mMethod)
        {
            case getname:
            {
                setVar(ics, vIn, "VARNAME", ipo.getElementName());
                break;
            }
            case getattributevalue:
            {
                // ATTRIBUTE is required and names which attribute of this element is read.
                setVar(ics, vIn, "VARNAME",
                   ipo.getAttributeValue(getRequiredString(vIn, "ATTRIBUTE")));
                break;
            }
            case getdata:
            {
                setVar(ics, vIn, "VARNAME", ipo.getData());
                break;
            }
            case getchildcount:
            {
                // fall back to the literal name when no VARNAME is given
                String counterName = vIn.getValString("VARNAME");
                // Only a null from getValString triggers the fallback. With no VARNAME the count
                // goes to a counter literally named VARNAME, and with VARNAME=kids it goes to
                // kids.
                setCounter(ics, counterName != null ? counterName : "VARNAME", ipo.getChildrenCount());
                break;
            }
            case getchild:
            {
                // The child is stored as an object under VARNAME, not as a string. INDEX is read
                // with getRequiredInteger and passed unchanged to getChild.
                ics.SetObj(getRequiredString(vIn, "VARNAME"),
                       ipo.getChild(getRequiredInteger(vIn, "INDEX")));
                break;
            }
            case getchildvalues:
            {
                ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                          ipo.getChildValueList(getRequiredString(vIn, "ELEMENT")));
                break;
            }
            case getchildattrvalues:
            {
                // Same call as getchildvalues, with ATTRIBUTE added as a second argument.
                ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                          ipo.getChildValueList(getRequiredString(vIn, "ELEMENT"),
                          getRequiredString(vIn, "ATTRIBUTE")));
                break;
            }
            default:
                throw new Exception("Invalid tag method!");
        } // switch
        return (null);
    }

    protected Hashtable getMethodHash()
    {
        return mMethods;
    }
}
