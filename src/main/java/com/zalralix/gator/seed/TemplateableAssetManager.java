/*
 * Lets tags fetch assets by type from an ITemplateableAssetManager object, in plain or sorted
 * form, for a site and a list. Both methods read the same three arguments and register the
 * manager's answer under LISTVARNAME; they differ only in which manager call runs. Method names
 * become codes through the mMethods table.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.ITemplateableAssetManager;

import java.util.Hashtable;

/**
This seed class exposes the ITemplateableAssetManager
interface.  The methods of the seed are:
<ul>
<li>gettypedassets: SITE, LIST, LISTVARNAME</li>
<li>getsortedtypedassets: SITE, LIST, LISTVARNAME</li>
</ul>
*/
public class TemplateableAssetManager extends BaseSeedObj
{
  final static int gettypedassets = 1;
  final static int getsortedtypedassets = 2;
  static Hashtable mMethods = new Hashtable();
  public TemplateableAssetManager()
  {
    super();
  }
  static
  {
    mMethods.put("gettypedassets",new Integer(gettypedassets));
    mMethods.put("getsortedtypedassets",
		 new Integer(getsortedtypedassets));
  }
  protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut)
    throws Exception
  {
    ITemplateableAssetManager itam = (ITemplateableAssetManager)obj;
    switch(mMethod)
    {
     case gettypedassets:
      {
	// SITE is read with getValString rather than getRequiredString, so whatever getValString gives
	// for a missing SITE is handed on to the manager.
	ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),
			 itam.getTypedAssets(vIn.getValString("SITE"),
                                             getRequiredList(ics,
                                                             vIn,"LIST")));
      }
      break;
     case getsortedtypedassets:
      {
	// Same arguments as gettypedassets, but the list comes from getSortedTypedAssets.
	ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),
			 itam.getSortedTypedAssets(vIn.getValString("SITE"),
                                                   getRequiredList(ics,vIn,
								   "LIST")));
      }
      break;
     default:
      throw new Exception("Invalid tag method!");
    }
    return(null);
  }
  protected Hashtable getMethodHash()
  {
    return(mMethods);
  }
}
