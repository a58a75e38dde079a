/*
 * Reads and writes the group style of one flex group template, which worker receives as an Object
 * and casts to IFlexGroupTemplateInstance. The tag value is a word while the instance stores an
 * int, so setstyle and getstyle translate between the two.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IFlexGroupTemplateInstance;

import java.util.Hashtable;

public class FlexGroupTemplateInstance extends BaseSeedObj
{

   static final int setstyle = 1;
   static final int getstyle = 2;
   static Hashtable mMethods = new Hashtable();
    
   static
   {
        mMethods.put("setstyle", new Integer(setstyle));
        mMethods.put("getstyle", new Integer(getstyle));
   }
    
   protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception
   {  
      IFlexGroupTemplateInstance ip = (IFlexGroupTemplateInstance) obj;

      switch (mMethod)
      {
         case setstyle:
            {
                String style = getRequiredString(vIn, "VALUE");
                int gstyle;
                // compareTo is case sensitive. "selectlist" becomes 0 and "treepick" becomes 1,
                // while any other text, "TreePick" included, throws before the instance is
                // changed.
                if (style.compareTo("selectlist") == 0)
                {
                    gstyle = 0;
                }
                else if (style.compareTo("treepick") == 0)
                {
                     gstyle = 1;
                }
                else
                {
                     throw new Exception("Illegal group style: " + style);
                }
                ip.setGroupStyle(gstyle);
            }
               break;
             
          case getstyle:
             {
                 int gstyle = ip.getGroupStyle();
                 String style;
                 switch(gstyle)
                 {
                     // 0 and any unknown code both read back as selectlist, so only 1 gives
                     // treepick. A stored 7, for example, is reported as selectlist.
                     case 0:
                     default:
                         style = "selectlist";
                         break;
                     case 1:
                         style = "treepick";
                         break;
                 }
                 setVar(ics, vIn, "VARNAME", style);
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
