/*
 * Handles the tag methods on one flex asset instance. worker casts the passed object to
 * IFlexAssetInstance and, by the code in mMethod, either copies the ID argument into the asset's
 * external ID or writes the external ID into the variable named by VARNAME. The static mMethods
 * table maps tag method names to those codes, and getMethodHash hands it out.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IFlexAssetInstance;

import java.util.Hashtable;

public class FlexAssetInstance extends BaseSeedObj
{

   static final int setexternalid = 1;
   static final int getexternalid = 2;
   static final int setindexstring = 3;
   static final int getindexstring = 4;
   static Hashtable mMethods = new Hashtable();
   
   static
   {
       mMethods.put("setexternalid", new Integer(setexternalid));
       mMethods.put("getexternalid", new Integer(getexternalid));
       mMethods.put("setindexstring", new Integer(setindexstring));
       mMethods.put("getindexstring", new Integer(getindexstring));
   }
    

   protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception
   {
      IFlexAssetInstance ip = (IFlexAssetInstance) obj;

      switch (mMethod)
      {
         case setexternalid:
              {
                // ID is read straight from vIn rather than through getRequiredString, so its
                // presence is not checked here.
                String idName = vIn.getValString("ID");
                ip.setExternalAssetID(idName);
              }
             break;
             
         case getexternalid:
             {
                 String rval = ip.getExternalAssetID();
                 setVar(ics, vIn, "VARNAME", rval);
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
