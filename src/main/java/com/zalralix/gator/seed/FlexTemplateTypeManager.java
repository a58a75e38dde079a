/*
 * Serves the tag methods that manage flex template types through the IFlexTemplateTypeManager that
 * FlexTypeManagerFactory returns for the current ICS. worker branches on mMethod to install,
 * deinstall, add, update or remove a type, or to write its template type or attribute type into
 * VARNAME. It can also register under LISTVARNAME the list from getAll for an asset type or from
 * getAllOfAttrType for an attribute type. Argument keys, and which of them are required or
 * optional, match the group type manager in this package.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IFlexTemplateTypeManager;

import java.util.Hashtable;

public class FlexTemplateTypeManager extends BaseSeed
{
    static final int install =            1;
    static final int deinstall =          2;
    static final int add =                3;
    static final int remove =             4;
    static final int gettemplatetype =    5;
    static final int getattributetype=    6;
    static final int getall=              7;
    static final int getallofattrtype=    8;
    static final int update =             9;

    /**
     * Nine names map to the codes 1 to 9. getMethodHash returns this same static table, so each
     * code must match a case label in worker.
     */
    static Hashtable mMethods = new Hashtable();

    static
    {
       mMethods.put("install", new Integer(install));
       mMethods.put("deinstall", new Integer(deinstall));
       mMethods.put("add", new Integer(add));
       mMethods.put("remove", new Integer(remove));
       mMethods.put("gettemplatetype", new Integer(gettemplatetype));
       mMethods.put("getattributetype", new Integer(getattributetype));
       mMethods.put("getall", new Integer(getall));
       mMethods.put("getallofattrtype", new Integer(getallofattrtype));
       mMethods.put("update", new Integer(update));
    }

    protected static final String attributetype = "ATTRIBUTETYPE";
    protected static final String filtertype = "FILTERTYPE";

    protected  String worker(ICS ics, FTValList vIn, FTValList vOut)
        throws Exception
    {
        IFlexTemplateTypeManager fttm = FlexTypeManagerFactory.getFlexTemplateTypeManager(ics);
       
        switch (mMethod)
        {
            case install:
                {
                    fttm.install(getRequiredString(vIn, "ACL"));
                }
                break;
           
            case deinstall:
                {
                    fttm.deinstall();
                }
                break;
           
            case add:
                {
                    // ASSETTYPE, TEMPLATETYPE and ATTRIBUTETYPE are required. FILTERTYPE is read
                    // directly from vIn and passed on as whatever the list holds.
                    fttm.add(getRequiredString(vIn, "ASSETTYPE"),
                             getRequiredString(vIn, "TEMPLATETYPE"),
                             getRequiredString(vIn, "ATTRIBUTETYPE"),
                             vIn.getValString("FILTERTYPE"));
                }
                break;
           
            case remove:
                {
                    fttm.remove(getRequiredString(vIn, "ASSETTYPE"));
                }
                break;
           
            case gettemplatetype:
                {
                    // The type being queried is named by ASSETTYPE, so the key identifies the type
                    // itself rather than its template.
                    setVar(ics, vIn, "VARNAME", 
                           fttm.getTemplateType(getRequiredString(vIn, "ASSETTYPE")));
                }
                break;

            case getattributetype:
                {
                    setVar(ics, vIn, "VARNAME", 
                           fttm.getAttributeType(getRequiredString(vIn, "ASSETTYPE")));
                }
                break;

            case getall:
                {
                    ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                     fttm.getAll(getRequiredString(vIn, "ASSETTYPE")));
                }
                break;

            case getallofattrtype:
                {
                    ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                     fttm.getAllOfAttrType(getRequiredString(vIn, "ATTRIBUTETYPE")));
                }
                break;

            case update:
                {
                    // Only ASSETTYPE is required. The template, attribute and filter types come
                    // through getOptionalString, so a caller may omit any of them.
                    fttm.update(getRequiredString(vIn, "ASSETTYPE"),
                                getOptionalString(vIn, "TEMPLATETYPE"),
                                getOptionalString(vIn, "ATTRIBUTETYPE"),
                                getOptionalString(vIn, "FILTERTYPE"));
                }
                break;

            default:
                // Reached for any code with no case above.
                throw new Exception("Invalid tag method!");
        }
       
        return null;
    }

    protected Hashtable getMethodHash()
    {
        return mMethods;
    }
}
