/*
 * Runs the tag methods on one flex filter instance, which worker receives as an Object and casts
 * to IFlexFilterInstance. By the code in mMethod it sets or reads the filter's Java class name, or
 * sets or lists its arguments. It can also report its edit URL, its legal arguments or the legal
 * values of one argument, or apply the filter to another asset. Strings go out through the VARNAME
 * variable, and lists are registered under LISTVARNAME.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IFilterableAssetInstance;
import com.zalralix.gator.interfaces.IFlexFilterInstance;

import java.util.Hashtable;

public class FlexFilterInstance extends BaseSeedObj
{
    protected static final int setclass =        1;
    protected static final int getclass =        2;
    protected static final int setargs =         3;
    protected static final int getargs =         4;
    protected static final int getediturl =      5;
    protected static final int filterasset =     6;
    protected static final int getlegalargs =    7;
    protected static final int getarglegalvalues = 8;
    
   static Hashtable mMethods = new Hashtable();
   
   static
   {
       mMethods.put("setclass", new Integer(setclass));
       mMethods.put("getclass", new Integer(getclass));
       mMethods.put("setargs", new Integer(setargs));
       mMethods.put("getargs", new Integer(getargs));
       mMethods.put("getediturl", new Integer(getediturl));
       mMethods.put("filterasset", new Integer(filterasset));
       mMethods.put("getlegalargs", new Integer(getlegalargs));
       mMethods.put("getarglegalvalues", new Integer(getarglegalvalues));
   }
    
   /**
    * These are keys read from vIn. CLASS carries the class name, OBJECT names the asset for
    * filterasset, and ARGUMENT names the argument whose legal values are wanted.
    */
   protected static final String classstring = "CLASS";
   protected static final String object = "OBJECT";
   protected final static String argument = "ARGUMENT";

   protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception
   {  
      IFlexFilterInstance ep = (IFlexFilterInstance) obj;

      switch (mMethod)
      {
         case setclass:
             {
                 String classval = getRequiredString(vIn, classstring);
                 ep.setJavaClass(classval);
             }
             break;
             
         case getclass:
             {
                 setVar(ics, vIn, "VARNAME", ep.getJavaClass());
             }
             break;
             
         case setargs:
             {
                 // The argument list is fetched through getRequiredList using the ICS and the
                 // value given under LIST.
                 ep.setArguments(getRequiredList(ics, vIn, "LIST"));
             }
             break;
             
         case getargs:
             {
                 ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                  ep.getArguments());
             }
             break;
             
         case getediturl:
             {
                 setVar(ics, vIn, "VARNAME", ep.getEditURL(ics));
             }
             break;

       
       case filterasset:
           {
               // The object fetched for OBJECT is cast to IFilterableAssetInstance, so a non-null
               // object of any other type raises a ClassCastException before the filter runs.
               ep.filterAsset(ics, (IFilterableAssetInstance)getRequiredObject(ics, vIn, object));
           }
           break;

       case getlegalargs:
           {
               ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                ep.getLegalArguments(ics));
           }
           break;

       case getarglegalvalues:
           {
               ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                                ep.getArgumentLegalValues(ics, getRequiredString(vIn, argument)));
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
