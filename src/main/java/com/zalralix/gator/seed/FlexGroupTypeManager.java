/*
 * Serves the tag methods that manage flex group types through the IFlexGroupTypeManager that
 * FlexTypeManagerFactory returns for the current ICS. worker branches on mMethod to install,
 * deinstall, add, update or remove a group type, or to write its template type or attribute type
 * into VARNAME. It can also register under LISTVARNAME the asset types of a template type, the
 * getAll results for an asset type, or all types of an attribute type. A group type is added with
 * a template type, an attribute type and a filter type.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IFlexGroupTypeManager;

import java.util.Hashtable;

public class FlexGroupTypeManager extends BaseSeed
{
    static final int install =            1;
    static final int deinstall =          2;
    static final int add =                3;
    static final int remove =             4;
    static final int gettemplatetype =    5;
    static final int getattributetype=    6;
    static final int getassettypes =      7;
    static final int getall=              8;
    static final int getallofattrtype=    9;
    static final int update =             10;

    /**
     * Ten names map to the codes 1 to 10, and each code matches one case label in worker.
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
       mMethods.put("getassettypes", new Integer(getassettypes));
       mMethods.put("getall", new Integer(getall));
       mMethods.put("getallofattrtype", new Integer(getallofattrtype));
       mMethods.put("update", new Integer(update));
    }

    protected static final String attributetype = "ATTRIBUTETYPE";
    protected static final String filtertype = "FILTERTYPE";

    protected  String worker(ICS ics, FTValList vIn, FTValList vOut)
        throws Exception
    {
        // The manager is requested from the factory on each call and not cached in a field.
        IFlexGroupTypeManager fgtm = FlexTypeManagerFactory.getFlexGroupTypeManager(ics);
       
        switch (mMethod)
        {
            case install:
                {
                    fgtm.install(getRequiredString(vIn, "ACL"));
                }
                break;
           
            case deinstall:
                {
                    fgtm.deinstall();
                }
                break;
           
            case add:
                {
                    // The argument order is asset type, template type, attribute type, then filter
                    // type. The first three are required, and FILTERTYPE is read directly without
                    // that check.
                    fgtm.add(getRequiredString(vIn, "ASSETTYPE"),
                             getRequiredString(vIn, "TEMPLATETYPE"),
                             getRequiredString(vIn, "ATTRIBUTETYPE"),
                             vIn.getValString("FILTERTYPE"));
                }
                break;
           
            case remove:
                {
                    fgtm.remove(getRequiredString(vIn, "ASSETTYPE"));
                }
                break;
           
            case gettemplatetype:
                {
                    setVar(ics, vIn, "VARNAME", 
                           fgtm.getTemplateType(getRequiredString(vIn, "ASSETTYPE")));
                }
                break;

            case getattributetype:
                {
                    setVar(ics, vIn, "VARNAME", 
                           fgtm.getAttributeType(getRequiredString(vIn, "ASSETTYPE")));
                }
                break;

            case getassettypes:
                {
                    // Here the key is TEMPLATETYPE, not ASSETTYPE, because the lookup goes from a
                    // template type to the asset types listed for it.
                    ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                     fgtm.getAssetTypes(getRequiredString(vIn, "TEMPLATETYPE")));
                }
                break;

            case getall:
                {
                    ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                     fgtm.getAll(getRequiredString(vIn, "ASSETTYPE")));
                }
                break;

            case getallofattrtype:
                {
                    ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                     fgtm.getAllOfAttrType(getRequiredString(vIn, "ATTRIBUTETYPE")));
                }
                break;

            case update:
                {
                    // Only ASSETTYPE is required. The other three go through getOptionalString, so
                    // update can be called with any subset of them.
                    fgtm.update(getRequiredString(vIn, "ASSETTYPE"),
                                getOptionalString(vIn, "TEMPLATETYPE"),
                                getOptionalString(vIn, "ATTRIBUTETYPE"),
                                getOptionalString(vIn, "FILTERTYPE"));
                }
                break;

            default:
                // Any code without a case above ends here.
                throw new Exception("Invalid tag method!");
        }
       
        return null;
    }

    protected Hashtable getMethodHash()
    {
        return mMethods;
    }
}
