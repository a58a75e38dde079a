/*
 * Serves the tag methods that manage flex filter types through the IFlexFilterTypeManager that
 * FlexTypeManagerFactory returns for the current ICS. worker branches on mMethod to install with
 * an ACL or deinstall, or to add or remove a filter type bound to an attribute type. It also looks
 * up a filter type's attribute type into VARNAME and registers the list from getAll under
 * LISTVARNAME.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IFlexFilterTypeManager;

import java.util.Hashtable;

public class FlexFilterTypeManager extends BaseSeed
{  
   static final int install =         1;
   static final int deinstall =       2;
   static final int add =             3;
   static final int remove =          4;
   /**
    * The codes are 1, 2, 3, 4, 6 and 8. They only need to be distinct and match the case labels in
    * worker, so the gaps do not matter.
    */
   static final int getattributetype=     6;
   static final int getall=               8;

                               
   static Hashtable mMethods = new Hashtable();
   
   static
   {
       mMethods.put("install", new Integer(install));
       mMethods.put("deinstall", new Integer(deinstall));
       mMethods.put("add", new Integer(add));
       mMethods.put("remove", new Integer(remove));
       mMethods.put("getattributetype", new Integer(getattributetype));
       mMethods.put("getall", new Integer(getall));
   }

   protected static final String attributetype = "ATTRIBUTETYPE";
   protected static final String filtertype = "FILTERTYPE";
   
   protected  String worker(ICS ics, FTValList vIn, FTValList vOut)
      throws Exception
   {   
       IFlexFilterTypeManager fgtm = FlexTypeManagerFactory.getFlexFilterTypeManager(ics);
       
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
               // Unlike the asset type manager, add here takes only the filter type and its
               // attribute type, and both are required.
               fgtm.add(getRequiredString(vIn, "FILTERTYPE"),
                        getRequiredString(vIn, "ATTRIBUTETYPE"));

           }
           break;
           
       case remove:
           {
               fgtm.remove(getRequiredString(vIn, "FILTERTYPE"));
           }
           break;
           
       case getattributetype:
           {
               setVar(ics, vIn, "VARNAME", 
                      fgtm.getAttributeType(getRequiredString(vIn, "FILTERTYPE")));
           }
           break;

        case getall:
           {
               ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                fgtm.getAll(getRequiredString(vIn, "FILTERTYPE")));
           }
           break;

       default:
           // Any code without a case above throws.
           throw new Exception("Invalid tag method!");
       }
       
       return null;
   }

    protected Hashtable getMethodHash()
    {
        return mMethods;
    }
    
   
}
