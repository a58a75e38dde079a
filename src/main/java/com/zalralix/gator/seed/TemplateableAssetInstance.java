/*
 * Lets tags set or read the template of an ITemplateableAssetInstance object: settemplate passes
 * ID to the object, and gettemplate writes the current template id into the variable named by
 * VARNAME. Method names reach worker as codes through the mMethods table.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.ITemplateableAssetInstance;

import java.util.Hashtable;

/**
This seed class exposes the ITemplateableAssetInstance
interface.  The methods of this class are:
<ul>
<li>settemplate:ID</li>
<li>gettemplate:VARNAME</li>
</ul>
*/
public class TemplateableAssetInstance extends BaseSeedObj
{
  final static int settemplate = 1;
  final static int gettemplate = 2;
  static Hashtable mMethods = new Hashtable();
  static
  {
    mMethods.put("settemplate", new Integer(settemplate));
    mMethods.put("gettemplate", new Integer(gettemplate));
  }
  protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut)
    throws Exception
  {
    ITemplateableAssetInstance ita =
      (ITemplateableAssetInstance)obj;
    switch(mMethod)
    {
     case settemplate:
      {
        String templateID = getRequiredString(vIn,"ID");
        ita.setTemplateAssetID(templateID);
      }
      break;
     case gettemplate:
      {
        String rval = ita.getTemplateAssetID();
        // The id is written as the object returns it, with no conversion.
        setVar(ics,vIn,"VARNAME",rval);
      }
      break;
     default:
      // Thrown when mMethod holds a code other than the two above.
      throw new Exception("Invalid tag method!");
    }
    return(null);
  }
  protected Hashtable getMethodHash()
  {
    return(mMethods);
  }
}
