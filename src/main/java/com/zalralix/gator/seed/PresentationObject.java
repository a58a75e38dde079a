/*
 * Answers tag queries about the display settings of an IPresentationObject passed as obj, with one
 * getter per tag method. Most results go to setVar with the VARNAME key. int getters are converted
 * with Integer.toString, and the two boolean getters become strings of differing case. getvalues
 * and the two primary child value methods register lists under LISTVARNAME, and getprimaryelement
 * stores an object with ics.SetObj. The codes run from 1 to 25, each appearing once in the map and
 * once as a case label.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IPresentationObject;

import java.util.Hashtable;

public class PresentationObject extends BaseSeedObj
{

    /**
     * Each code must be distinct and equal a case label, so adding a method means a new constant,
     * a map put and a case.
     */
    static final int gettype = 1;
    static final int getmaxchars = 2;
    static final int getxsize = 3;
    static final int getysize = 4;
    static final int getvalues = 5;
    static final int getfontsize = 6;
    static final int getwrapstyle = 7;
    static final int getblanked = 8;
    static final int getprimaryattributevalue = 9;
    static final int getprimarychildvalues = 10;
    static final int getprimarychildattrvalues = 11;
    static final int getprimaryelement = 12;
    static final int getdeptype = 13;
	static final int getheight = 14;
	static final int getwidth = 15;
	static final int getmaxvalues = 16;
	static final int getresize = 17;
	static final int getdisplayelement = 18;
	static final int getmaxfilesize	= 19;
	static final int getfiletypes = 20;
	static final int getminwidth = 21;
	static final int getminheight = 22;
	static final int getmaxwidth= 23;
	static final int getmaxheight = 24;
	static final int getpagesize = 25;


    /**
     * Name-to-code table returned by getMethodHash, holding all 25 names.
     */
    static Hashtable mMethods = new Hashtable();
    static
    {
               // populate reflection map.
        mMethods.put("gettype", new Integer(gettype));
        mMethods.put("getmaxchars", new Integer(getmaxchars));
        mMethods.put("getxsize", new Integer(getxsize));
        mMethods.put("getysize", new Integer(getysize));
        mMethods.put("getvalues", new Integer(getvalues));
        mMethods.put("getfontsize", new Integer(getfontsize));
        mMethods.put("getwrapstyle", new Integer(getwrapstyle));
        mMethods.put("getdeptype", new Integer(getdeptype));
        mMethods.put("getblanked", new Integer(getblanked));
        mMethods.put("getprimaryattributevalue",
                       new Integer(getprimaryattributevalue));
        mMethods.put("getprimarychildvalues",
                       new Integer(getprimarychildvalues));
        mMethods.put("getprimarychildattrvalues",
                       new Integer(getprimarychildattrvalues));
        mMethods.put("getprimaryelement",
                       new Integer(getprimaryelement));
        mMethods.put("getheight",
		       		  new Integer(getheight));
        mMethods.put("getwidth",
		       		  new Integer(getwidth));
        mMethods.put("getmaxvalues",
		       		  new Integer(getmaxvalues));
        mMethods.put("getresize",
		       		  new Integer(getresize));
        mMethods.put("getdisplayelement",
		       		  new Integer(getdisplayelement));
        mMethods.put("getmaxfilesize",
		       		  new Integer(getmaxfilesize));
        mMethods.put("getfiletypes",
		       		  new Integer(getfiletypes));
			mMethods.put("getminwidth",
		       		  new Integer(getminwidth));
			mMethods.put("getminheight",
		       		  new Integer(getminheight));
			mMethods.put("getmaxwidth",
		       		  new Integer(getmaxwidth));
			mMethods.put("getmaxheight",
		       		  new Integer(getmaxheight));
			mMethods.put("getpagesize",
		       		  new Integer(getpagesize));
    }

    /**
     * Key name that worker also writes inline as the literal "ELEMENT".
     */
    protected static final String element = "ELEMENT";

    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception
    {
        IPresentationObject ipo = (IPresentationObject) obj;
        switch (mMethod)
        {
            case gettype:
            {
                setVar(ics, vIn, "VARNAME", ipo.getTypeName());
                break;
            }
            case getmaxchars:
            {
                // getMaxChars returns an int, so a value of 80 is stored as the string "80";
                // getxsize, getysize and getfontsize follow the same pattern.
                setVar(ics, vIn, "VARNAME", Integer.toString(ipo.getMaxChars()));
                break;
            }
            case getxsize:
            {
                setVar(ics, vIn, "VARNAME", Integer.toString(ipo.getXSize()));
                break;
            }
            case getysize:
            {
                setVar(ics, vIn, "VARNAME", Integer.toString(ipo.getYSize()));
                break;
            }
            case getvalues:
            {
                // getvalues registers the legal values as a list instead of setting a variable, so
                // it needs LISTVARNAME rather than VARNAME.
                ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), ipo.getLegalValues());
                break;
            }
            case getfontsize:
            {
                setVar(ics, vIn, "VARNAME", Integer.toString(ipo.getFontSize()));
                break;
            }
            case getwrapstyle:
            {
                setVar(ics, vIn, "VARNAME", ipo.getWrapStyle());
                break;
            }
            case getblanked:
            {
                // getblanked yields lowercase "true" or "false", while getresize yields uppercase
                // "TRUE" or "FALSE", so templates comparing these results must match the case for
                // each method.
                setVar(ics, vIn, "VARNAME", ipo.getBlanked() ? "true" : "false");
                break;
            }
            case getprimaryattributevalue:
            {
                // The primary-prefixed methods take the same inputs as their counterparts in
                // PresentationElement: a required ATTRIBUTE, ELEMENT, or both.
                setVar(ics, vIn, "VARNAME",
                   ipo.getPrimaryAttributeValue(getRequiredString(vIn, "ATTRIBUTE")));
                break;
            }
            case getprimarychildvalues:
            {
                ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                          ipo.getPrimaryChildValueList(getRequiredString(vIn, "ELEMENT")));
                break;
            }
            case getprimarychildattrvalues:
            {
                ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                          ipo.getPrimaryChildValueList(getRequiredString(vIn, "ELEMENT"),
                          getRequiredString(vIn, "ATTRIBUTE")));
                break;
            }
            case getprimaryelement:
            {
                // The primary element is stored as an object under VARNAME rather than passed to
                // setVar.
                ics.SetObj(getRequiredString(vIn, "VARNAME"),
                       ipo.getPrimaryElement());
                break;
            }
            case getdeptype:
            {
                // The getter name getdeptype is lowercase as it stands on the interface.
                setVar(ics, vIn, "VARNAME", ipo.getdeptype());
                break;
            }
            case getheight:
            {
                // This result goes to setVar without Integer.toString, unlike the int getters
                // above; the same holds for getwidth and for getdisplayelement through
                // getpagesize.
                setVar(ics, vIn, "VARNAME", ipo.getHeight());
                break;
            }
            case getwidth:
            {
                setVar(ics, vIn, "VARNAME", ipo.getWidth());
                break;
            }
            case getmaxvalues:
            {
                // getMaxValues is converted with Integer.toString, like getmaxchars.
                setVar(ics, vIn, "VARNAME", Integer.toString(ipo.getMaxValues()));
                break;
            }
            case getresize:
            {
                // Uppercase strings here, in contrast with the lowercase ones from getblanked.
                setVar(ics, vIn, "VARNAME", ipo.getResize() ? "TRUE" : "FALSE");
                break;
            }
            case getdisplayelement:
            {
                setVar(ics, vIn, "VARNAME", ipo.getDisplayElement());
                break;
            }
            case getmaxfilesize:
            {
                setVar(ics, vIn, "VARNAME", ipo.getMaxFileSize());
                break;
            }
            case getfiletypes:
            {
                setVar(ics, vIn, "VARNAME", ipo.getFileTypes());
                break;
            }
            case getminwidth:
            {
                setVar(ics, vIn, "VARNAME", ipo.getMinWidth());
                break;
            }
            case getminheight:
            {
                setVar(ics, vIn, "VARNAME", ipo.getMinHeight());
                break;
            }
            case getmaxwidth:
            {
                setVar(ics, vIn, "VARNAME", ipo.getMaxWidth());
                break;
            }
            case getmaxheight:
            {
                setVar(ics, vIn, "VARNAME", ipo.getMaxHeight());
                break;
            }
            case getpagesize:
            {
                setVar(ics, vIn, "VARNAME", ipo.getPageSize());
                break;
            }

            // Reached for any code outside 1 to 25.
            default:
                throw new Exception("Invalid tag method!");
        } // switch
        return (null);
    }

    protected Hashtable getMethodHash()
    {
        return mMethods;
    }
} // class
