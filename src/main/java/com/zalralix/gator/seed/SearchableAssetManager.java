/*
 * Maps tag method names to calls on an ISearchableAssetManager object and writes each answer back
 * to the page context, either as a registered list or as a counter. The static table mMethods
 * gives each name a code; getMethodHash hands that table out, and worker switches on the inherited
 * mMethod, so each code in the table needs a case in worker. Each get and count pair reads the
 * same inputs and differs only in the output: a list registered through RegisterList or a value
 * set through setCounter. The byasset methods read ASSETS through getRequiredQueryList and use
 * TYPE; the others read ASSETS and CONSTRAINT through the optional helpers and use TYPENAME.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.interfaces.ISearchableAssetManager;

import java.util.Hashtable;

public class SearchableAssetManager extends BaseSeedObj
{
  /**
   * Method codes; each must be unique and match a case label in worker, since the switch goes by
   * the number and not by the name.
   */
  final static int getvalues = 1;
  final static int countvalues = 2;
  final static int getunique = 3;
  final static int countunique = 4;
  final static int getvaluesbyasset = 5;
  final static int countvaluesbyasset = 6;
  /**
   * Shared by every instance and filled once when the class loads; a raw Hashtable from method
   * name to Integer code.
   */
  static Hashtable mMethods = new Hashtable();
  static
  {
    mMethods.put("getvalues", new Integer(getvalues));
    mMethods.put("countvalues", new Integer(countvalues));
    mMethods.put("getunique", new Integer(getunique));
    mMethods.put("countunique", new Integer(countunique));
    mMethods.put("getvaluesbyasset",new Integer(getvaluesbyasset));
    mMethods.put("countvaluesbyasset",new Integer(countvaluesbyasset));
  }
  /**
   * Wraps an optional list argument as an IQueryList and passes null through when getOptionalList
   * gives none, so callers must accept a null asset list.
   */
  protected IQueryList getOptionalQueryList(ICS ics,
                                            FTValList vIn,
                                            String fieldName)
    throws Exception
  {
    IList list = getOptionalList(ics,vIn,fieldName);
    if (list == null)
      return(null);
    return(QueryListFactory.makeList(list));
  }
  /** The CONSTRAINT search state with its attribute names turned into the ids the search wants. */
  protected ISearchState getConstraint(ICS ics, FTValList vIn)
    throws Exception
  {
    ISearchState ss = (ISearchState)getOptionalObject(ics,vIn,"CONSTRAINT");
    // A new AssetSet is built on each call only to convert the search state; a missing CONSTRAINT
    // gives null and no AssetSet is built.
    return(ss == null ? null : new com.zalralix.gator.assetset.AssetSet(ics).ConvertSearchstateToIDs(ss));
  }
  /**
   * Same wrapping as getOptionalQueryList, but with no null check on the list that getRequiredList
   * returns.
   */
  protected IQueryList getRequiredQueryList(ICS ics,
                                            FTValList vIn,
                                            String fieldName)
    throws Exception
  {
    IList list = getRequiredList(ics,vIn,fieldName);
    return(QueryListFactory.makeList(list));
  }
  /**
   * Casts obj to ISearchableAssetManager before any argument is read, so an object of the wrong
   * type fails with ClassCastException. Returns null for every method.
   */
  protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut)
    throws Exception
  {
    ISearchableAssetManager isam = (ISearchableAssetManager)obj;
    switch(mMethod)
    {
     case getvalues:
       {
	 // ASSETS and CONSTRAINT may be absent here; a null list or a null search state is handed to
	 // the manager as is.
	 IQueryList assetList = getOptionalQueryList(ics,vIn,"ASSETS");
	 ISearchState ss = getConstraint(ics,vIn);
	 String assetID = getRequiredString(vIn,"ID");
	 String listName = getRequiredString(vIn,"LISTVARNAME");
	 // Java evaluates the call's arguments left to right, so TYPENAME is read after ID and
	 // LISTVARNAME; only the results of the returned query list are registered, under the name
	 // given by LISTVARNAME.
	 ics.RegisterList(listName,
			  isam.lookupAttributeValues(vIn.getValString("SITE"),
                                                     assetList,ss,
			                             getRequiredString(vIn,
							               "TYPENAME"),
			                             assetID,false).getResults());
       }
       break;
     case countvalues:
       {
	 IQueryList assetList = getOptionalQueryList(ics,vIn,"ASSETS");
	 ISearchState ss = getConstraint(ics,vIn);
	 String assetID = getRequiredString(vIn,"ID");
	 String counterName = getRequiredString(vIn,"COUNTER");
	 // Same inputs as getvalues, but the count goes into the counter named by COUNTER instead of
	 // into a list.
	 setCounter(ics,
		    counterName,
		    isam.countAttributeValues(vIn.getValString("SITE"),
                                              assetList,ss,
			                      getRequiredString(vIn,"TYPENAME"),
			                      assetID,false));
       }
       break;
     case getunique:
       {
	 // Lists the assets themselves rather than attribute values, so neither ID nor TYPENAME is
	 // read.
	 IQueryList assetList = getOptionalQueryList(ics,vIn,"ASSETS");
	 ISearchState ss = getConstraint(ics,vIn);
	 String listName = getRequiredString(vIn,"LISTVARNAME");
	 ics.RegisterList(listName,
			  isam.getAssetList(vIn.getValString("SITE"),
                                            assetList,ss).getResults());
       }
       break;
     case countunique:
       {
	 IQueryList assetList = getOptionalQueryList(ics,vIn,"ASSETS");
	 ISearchState ss = getConstraint(ics,vIn);
	 String counterName = getRequiredString(vIn,"COUNTER");
	 setCounter(ics,
		    counterName,
		    isam.countAssets(vIn.getValString("SITE"),assetList,ss));
       }
       break;
     case getvaluesbyasset:
       {
	 // The byasset variants call getRequiredQueryList for ASSETS, take TYPE rather than TYPENAME,
	 // and pass neither SITE nor a search state.
	 IQueryList assetList = getRequiredQueryList(ics,vIn,"ASSETS");
	 String assetID = getRequiredString(vIn,"ID");
	 String listName = getRequiredString(vIn,"LISTVARNAME");
	 ics.RegisterList(listName,
			  isam.lookupAttributeValuesByAsset(assetList,
					              getRequiredString(vIn,
							                "TYPE"),
			                                      assetID,
							      false).getResults());
       }
       break;
     case countvaluesbyasset:
       {
	 IQueryList assetList = getRequiredQueryList(ics,vIn,"ASSETS");
	 String assetID = getRequiredString(vIn,"ID");
	 String counterName = getRequiredString(vIn,"COUNTER");
	 setCounter(ics,
		    counterName,
		    isam.countAttributeValuesByAsset(assetList,
						     getRequiredString(vIn,"TYPE"),
			                             assetID,false));
       }
       break;
     default:
       // Reached when mMethod holds a code that has no case above.
       throw new Exception("Invalid tag method!");
    }
    return(null);
  }
  protected Hashtable getMethodHash()
  {
    return(mMethods);
  }
}
