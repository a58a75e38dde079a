/*
 * Serves the tag methods that manage flex group template types through the
 * IFlexGroupTemplateTypeManager that FlexTypeManagerFactory returns for the current ICS. worker
 * branches on mMethod to install, deinstall, add, update or remove a type, or to look up its
 * attribute type into VARNAME. It also registers under LISTVARNAME the list returned by getAll or
 * getAllOfAttrType. These types carry an attribute type and a filter type but, unlike asset and
 * group types, no template type.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IFlexGroupTemplateTypeManager;

import java.util.Hashtable;

public class FlexGroupTemplateTypeManager extends BaseSeed
{
    static final int install =            1;
    static final int deinstall =          2;
    static final int add =                3;
    static final int remove =             4;
    static final int getattributetype=    5;
    static final int getall=              6;
    static final int getallofattrtype=    7;
    static final int update =             8;

    /**
     * Maps each tag method name to its code. getMethodHash returns this same static table, so its
     * codes must equal the case labels in worker.
     */
    static Hashtable mMethods = new Hashtable();

    static
    {
       mMethods.put("install", new Integer(install));
       mMethods.put("deinstall", new Integer(deinstall));
       mMethods.put("add", new Integer(add));
       mMethods.put("remove", new Integer(remove));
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
        IFlexGroupTemplateTypeManager fttm = FlexTypeManagerFactory.getFlexGroupTemplateTypeManager(ics);
       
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
                    // ASSETTYPE and ATTRIBUTETYPE are required. FILTERTYPE is read directly from
                    // vIn and passed on without the required check.
                    fttm.add(getRequiredString(vIn, "ASSETTYPE"),
                             getRequiredString(vIn, "ATTRIBUTETYPE"),
                             vIn.getValString("FILTERTYPE"));
                }
                break;
           
            case remove:
                {
                    fttm.remove(getRequiredString(vIn, "ASSETTYPE"));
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
                    // LISTVARNAME is read first, and then the list for ASSETTYPE is registered
                    // under it.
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
                    // Only ASSETTYPE is required. The attribute and filter types come through
                    // getOptionalString, so an update may supply either, both or neither.
                    fttm.update(getRequiredString(vIn, "ASSETTYPE"),
                                getOptionalString(vIn, "ATTRIBUTETYPE"),
                                getOptionalString(vIn, "FILTERTYPE"));
                }
                break;

            default:
                throw new Exception("Invalid tag method!");
        }
       
        return null;
    }

    protected Hashtable getMethodHash()
    {
        return mMethods;
    }
}
