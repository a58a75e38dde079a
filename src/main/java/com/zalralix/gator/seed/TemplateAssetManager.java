/*
 * Binds tag methods to an ITemplateAssetManager object: each case reads an ID, a site or a list
 * from vIn, queries the manager, and stores the answer in the page context. Most answers go out as
 * lists registered under LISTVARNAME; getderivedinfo instead stores an object with SetObj under
 * VARNAME. Dispatch runs through the mMethods table and the switch in worker, which must agree on
 * the six codes.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.ITemplateAssetManager;

import java.util.Hashtable;

/**
This seed class exposes the ITemplateAssetManager interface.
The following methods are implemented by this class:
<ul>
<li>getattributes: ID, LISTVARNAME</li>
<li>getlegalchildren: ID, LISTVARNAME</li>
<li>getattributeinfo: ID, LISTVARNAME</li>
<li>getcompleteattributes: LIST, LISTVARNAME</li>
<li>getderivedinfo: ID, VARNAME</li>
<li>getalltypes: SITE, LIST, PARTIAL(OPT), LISTVARNAME</li>
</ul>
*/
public class TemplateAssetManager extends BaseSeedObj
{
  private static final int getattributes = 1;
  private static final int getlegalchildren = 2;
  private static final int getattributeinfo = 3;
  private static final int getcompleteattributes = 4;
  private static final int getderivedinfo = 5;
  private static final int getalltypes = 6;
  protected static final String assettype = "ASSETTYPE";
  protected static final String grouptype = "GROUPTYPE";
  /**
   * Name of the optional flag that getalltypes reads.
   */
  protected static final String partial = "PARTIAL";
  static Hashtable mMethods = new Hashtable();

  static
  {
    mMethods.put("getattributes",new Integer(getattributes));
    mMethods.put("getlegalchildren",new Integer(getlegalchildren));
    mMethods.put("getattributeinfo",new Integer(getattributeinfo));
    mMethods.put("getcompleteattributes",new Integer(getcompleteattributes));
    mMethods.put("getderivedinfo",new Integer(getderivedinfo));
    mMethods.put("getalltypes",new Integer(getalltypes));
  }
  protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut)
    throws Exception
  {
    ITemplateAssetManager itam = (ITemplateAssetManager)obj;
    switch(mMethod)
    {
     case getattributes:
      {
	// LISTVARNAME is read before ID, since Java evaluates the RegisterList arguments left to
	// right.
	ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),
			 itam.getAttributes(getRequiredString(vIn,"ID")));
      }
      break;
     case getlegalchildren:
      {
	ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),
			 itam.getLegalChildren(getRequiredString(vIn,"ID")));
      }
      break;
     case getattributeinfo:
      {
	ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),
			 itam.getAttributeInfo(getRequiredString(vIn,
								 "ID")));
      }
      break;
     case getcompleteattributes:
      {
	// The raw list is wrapped as a query list before the call, and only the results of the
	// returned query list are registered.
	ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),
			 itam.getCompleteAttributes(QueryListFactory.makeList(getRequiredList(ics,vIn,"LIST"))).getResults());
      }
      break;
     case getderivedinfo:
      {
	// The result is stored with SetObj as an object, not as a string variable, so it has to be
	// read back as an object.
	ics.SetObj(getRequiredString(vIn,"VARNAME"),
		   itam.getDerivedInfo(getRequiredString(vIn,"ID")));
      }
      break;
     case getalltypes:
      {
	// Unlike getcompleteattributes, the list goes to the manager without wrapping; PARTIAL is read
	// with a default of false, and the results of the returned query list are registered.
	ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),
			 itam.getAllTypes(getRequiredString(vIn,"SITE"),
					  getRequiredList(ics,vIn,"LIST"),
			                  getOptionalBoolean(vIn,
						partial,
						false)).getResults());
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
