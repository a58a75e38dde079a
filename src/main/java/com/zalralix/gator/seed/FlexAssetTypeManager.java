/*
 * Serves the tag methods that manage flex asset types. Each call to worker gets an
 * IFlexAssetTypeManager from FlexTypeManagerFactory for the current ICS, then branches on mMethod,
 * a code drawn from the name table in mMethods that getMethodHash returns. Install, deinstall,
 * add, remove and update change the type definitions. The single-value lookups write their result
 * into the variable named by VARNAME, and the list lookups register the returned list under the
 * name in LISTVARNAME. Arguments come from vIn by fixed uppercase keys.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IFlexAssetTypeManager;

import java.util.Hashtable;

public class FlexAssetTypeManager extends BaseSeed
{  
   static final int install =     1;
   static final int deinstall =   2;
   static final int add =         3;
   static final int remove =      4;
   static final int getgrouptype =           5;
   static final int gettemplatetype =        6;
   static final int getattributetype =       7;
   static final int getlegalchildren =       8;
   static final int getassettypes =          9;
   static final int getall =                 10;
   static final int getallofattrtype =       11;
   static final int update =                 12;
                
   /**
    * One table is shared by every instance of this class. The integer codes it stores must equal
    * the case labels in worker, or a valid name lands in the default branch and throws.
    */
   static Hashtable mMethods = new Hashtable();
   
   static
   {
       mMethods.put("install", new Integer(install));
       mMethods.put("deinstall", new Integer(deinstall));
       mMethods.put("add", new Integer(add));
       mMethods.put("remove", new Integer(remove));
       mMethods.put("getgrouptype", new Integer(getgrouptype));
       mMethods.put("gettemplatetype", new Integer(gettemplatetype));
       mMethods.put("getattributetype", new Integer(getattributetype));
       mMethods.put("getlegalchildren", new Integer(getlegalchildren));
       mMethods.put("getassettypes", new Integer(getassettypes));
       mMethods.put("getall", new Integer(getall));
       mMethods.put("getallofattrtype", new Integer(getallofattrtype));
       mMethods.put("update", new Integer(update));
   }

   protected static final String parentgrouptype = "PARENTGROUPTYPE";
   protected static final String attributetype = "ATTRIBUTETYPE";
   protected static final String filtertype = "FILTERTYPE";
   
   protected  String worker(ICS ics, FTValList vIn, FTValList vOut)
      throws Exception
   {   
       // The manager is requested from the factory on every call rather than kept in a field, so
       // it comes from whichever ICS the tag runs in.
       IFlexAssetTypeManager fatm = FlexTypeManagerFactory.getFlexAssetTypeManager(ics);
       
       switch (mMethod)
       {
       case install:
           {
               fatm.install(getRequiredString(vIn, "ACL"));
           }
           break;
           
       case deinstall:
           {
               fatm.deinstall();
           }
           break;
           
       case add:
           {
               // Asset type, parent group type, template type and attribute type are all required.
               // FILTERTYPE is read directly from vIn without the required check and is passed on
               // as is.
               fatm.add(getRequiredString(vIn, "ASSETTYPE"),
                        getRequiredString(vIn, "PARENTGROUPTYPE"),
                        getRequiredString(vIn, "TEMPLATETYPE"),
                        getRequiredString(vIn, "ATTRIBUTETYPE"),
                        vIn.getValString("FILTERTYPE"));
           }
           break;
           
       case remove:
           {
               fatm.remove(getRequiredString(vIn, "ASSETTYPE"));
           }
           break;
           
       case getgrouptype:
           {
               setVar(ics, vIn, "VARNAME", 
                      fatm.getGroupType(getRequiredString(vIn, "ASSETTYPE")));
           }
           break;
           
       case gettemplatetype:
           {
               setVar(ics, vIn, "VARNAME", 
                      fatm.getTemplateType(getRequiredString(vIn, "ASSETTYPE")));
           }
           break;
           
       case getattributetype:
           {
               setVar(ics, vIn, "VARNAME", 
                      fatm.getAttributeType(getRequiredString(vIn, "ASSETTYPE")));
           }
           break;
           
       case getlegalchildren:
           {
               // Java evaluates arguments left to right, so LISTVARNAME is fetched before the
               // manager is queried. The list returned for the parent group type is then
               // registered in the ICS under that name.
               ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                fatm.getChildrenForGroup(getRequiredString(vIn, "PARENTGROUPTYPE")));
           }
           break;
           
       case getassettypes:
           {
               ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                fatm.getAssetTypes(getRequiredString(vIn, "TEMPLATETYPE")));
           }
           break;
           
        case getall:
           {
               ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                fatm.getAll(getRequiredString(vIn, "ASSETTYPE")));
           }
           break;
           
        case getallofattrtype:
           {
               ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                fatm.getAllOfAttrType(getRequiredString(vIn, "ATTRIBUTETYPE")));
           }
           break;
           
        case update:
           {
               // Only ASSETTYPE is required here. The other four fields go through
               // getOptionalString, unlike add, so a caller need not supply them all.
               fatm.update(getRequiredString(vIn, "ASSETTYPE"),
                           getOptionalString(vIn, "PARENTGROUPTYPE"),
                           getOptionalString(vIn, "TEMPLATETYPE"),
                           getOptionalString(vIn, "ATTRIBUTETYPE"),
                           getOptionalString(vIn, "FILTERTYPE"));
           }
           break;
           
       // Reached by any code that matches no case above.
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
