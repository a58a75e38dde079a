/*
 * Answers a single tag method, ispathlike, on a group template manager that worker receives as an
 * Object and casts to IFlexGroupTemplateManager.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IFlexGroupTemplateManager;

import java.util.Hashtable;

public class FlexGroupTemplateManager extends BaseSeedObj
{
    protected final static int ispathlike = 1;

    static Hashtable mMethods = new Hashtable();
    
    static
    {
        mMethods.put("ispathlike", new Integer(ispathlike));
    }

    protected  String worker(ICS ics,  Object obj, FTValList vIn, FTValList vOut)  throws Exception
    {
       IFlexGroupTemplateManager itam = (IFlexGroupTemplateManager) obj;

       switch (mMethod)
       {
          case ispathlike:
             // The boolean from isPathLike for the required ID is written into VARNAME as the text
             // true or false.
             setVar(ics, vIn, "VARNAME", itam.isPathLike(getRequiredString(vIn, "ID")) ? "true" : "false");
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
