package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.common.TripleDynamicStringList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.AssetSetFactory;
import com.zalralix.gator.interfaces.IAssetSet;
import com.zalralix.gator.interfaces.ISearchState;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Tag handler for asset sets. An asset set is built either from a search (site, asset types and an
 * optional search constraint), from a fixed list of assets, or from a single asset, and can then be
 * asked for its assets, the asset count, or the values of attributes across the set.
 */
public class AssetSet extends BaseSeed {
	// ======================
	// Constants
	// ======================

	// Global methods
	protected static final int setempty				= 1;
	protected static final int setsearchedassets	= 2;
	protected static final int setlistedassets		= 3;

	// Access
	protected static final int getassetlist			= 4;
	protected static final int getassetcount		= 5;

	// Other
	protected static final int getattributevalues		= 6;
	protected static final int getattributevaluecount	= 7;

	protected static final int getmultiplevalues	= 8;

	protected static final int establishratings		= 9;

	protected static final int setasset				= 10;

	protected static final int sortlistentry		= 11;

	// ========================
	// Constants
	// ========================

	/**
	 * Static method hash table containing a mapping between the tag name and the internal representation of it. The
	 * static global indicates the internal method that the tag should call
	 */
	static Hashtable		mMethods				= new Hashtable();

	// To support list order
	protected static final String	direction							= "DIRECTION";
	protected static final String	ordering							= "ORDERING";

	// To support getmultiplevalues and others
	protected static final String	relationshipname					= "RELATIONSHIPNAME";
	protected static final String	prefix								= "PREFIX";
	protected static final String	byasset								= "BYASSET";

	// Dependency type used when creating a set
	protected static final String	deptype								= "DEPTYPE";

	// Optional flags used by the access methods and setsearchedassets
	protected static final String	immediateonly						= "IMMEDIATEONLY";
	protected static final String	distinctonly						= "DISTINCTONLY";
	protected static final String	fixedlist							= "FIXEDLIST";

	// Used by sortlistentry
	protected static final String	lowerAttributetypename				= "attributetypename";
	protected static final String	lowerAttributename					= "attributename";
	protected static final String	lowerDirection						= "direction";

	/**
	 * Maps each tag name to one of the method constants above. worker switches on that number, so
	 * a new tag needs a constant, an entry here and a matching case.
	 */
	static
	{
		// Master list of methods and their numbers
		mMethods.put("setempty", new Integer(setempty));
		mMethods.put("setsearchedassets", new Integer(setsearchedassets));
		mMethods.put("setlistedassets", new Integer(setlistedassets));
		mMethods.put("getassetlist", new Integer(getassetlist));
		mMethods.put("getassetcount", new Integer(getassetcount));
		mMethods.put("getattributevalues", new Integer(getattributevalues));
		mMethods.put("getattributevaluecount", new Integer(getattributevaluecount));
		mMethods.put("getmultiplevalues", new Integer(getmultiplevalues));
		mMethods.put("establishratings", new Integer(establishratings));
		mMethods.put("setasset", new Integer(setasset));
		mMethods.put("sortlistentry", new Integer(sortlistentry));
	}

	/**
	 * Maps the DEPTYPE argument to the code passed to setDeptype. "exact" gives 2 and "exists"
	 * gives 0. Null or any other text, including "Exact", gives -1.
	 */
	protected static int stringToDepType(String possibleDeptype)
	{
		if (possibleDeptype == null)
			return -1;

		if (possibleDeptype.equals("exact"))
			return 2;

		if(possibleDeptype.equals("exists"))
			return 0;

		return -1;
	}

	/**
	 * Every construction tag builds a fresh set here, so locale and dependency type are applied
	 * before the set is filled.
	 */
	private static IAssetSet Create(ICS ics, Locale locale, int deptype)
		throws Exception
	{
		IAssetSet assetset = AssetSetFactory.makeAssetSet(ics);
		assetset.setLocale(locale);
		assetset.setDeptype(deptype);
		return assetset;
	}

	// ======================
	// Tag handling
	// ======================

	/**
	 * Invokes a method in this class depending on the value of mMethod.
	 */
	protected String worker(ICS ics, FTValList vIn, FTValList vOut)
			throws Exception
	{
		IAssetSet assetset;
		
		// Pull the generic arg reader code
		switch (mMethod)
		{
			// ==========
			// Global
			//==========

			// Set the object to be something that represents all of the assets of the site
			case setempty:
				assetset = Create(ics,(Locale)getOptionalObject(ics,vIn,"LOCALE"),stringToDepType(vIn.getValString(deptype)));
				setObject(ics,vIn,assetset);
				break;

			// Set the object to be something that represents all of the assets of the site that match the
			// specific search criteria
			case setsearchedassets:
				{
					// Without ASSETTYPES the list stays null and is passed to setSearchedAssets as
					// null.
					SingleStringList restrictedassetlist = null;
					String restrictedassetlist_str = vIn.getValString("ASSETTYPES");
					if (restrictedassetlist_str != null)
					{
						// StringTokenizer skips empty tokens, so "a,,b" and "a,b" both give two
						// rows. countTokens is read before any token is taken, so the list size
						// matches the rows filled.
						StringTokenizer toker = new StringTokenizer(restrictedassetlist_str,",");
						restrictedassetlist = new SingleStringList(toker.countTokens(),"assettype");
						int i = 0;
						while (toker.hasMoreTokens())
						{
							restrictedassetlist.setRow(i++,toker.nextToken());
						}
					}
					
					ISearchState constraint = (ISearchState)getOptionalObject(ics,vIn,"CONSTRAINT");
					assetset = Create(ics,(Locale)getOptionalObject(ics,vIn,"LOCALE"),stringToDepType(vIn.getValString(deptype)));
					// FIXEDLIST defaults to false. SITE is read without a requirement check, so a
					// missing SITE reaches setSearchedAssets as null.
					assetset.setSearchedAssets(vIn.getValString("SITE"), restrictedassetlist, constraint, getOptionalBoolean(vIn,fixedlist,false));
					setObject(ics,vIn,assetset);
				}
				break;

			// Set the object to be something that relies on a specific single passed-in list
			case setlistedassets:
				{
					IList restrictedassetlist = null;
					String restrictedassetlist_str = vIn.getValString("ASSETTYPES");
					if (restrictedassetlist_str != null)
					{
						// ASSETTYPES is first looked up as the name of a registered list. Only
						// when no list has that name is the text split on commas, with empty
						// tokens skipped.
						restrictedassetlist = ics.GetList(restrictedassetlist_str);
						if (restrictedassetlist == null)
						{
							StringTokenizer toker = new StringTokenizer(restrictedassetlist_str,",");
							SingleStringList rval = new SingleStringList(toker.countTokens(),"assettype");
							int i = 0;
							while (toker.hasMoreTokens())
								rval.setRow(i++,toker.nextToken());
							restrictedassetlist = rval;
						}
					}
				
					// ASSETS must name a list. It is wrapped with TypedQueryListFactory.makeGlobal
					// under "assettype" before being handed to the set.
					IList fixedlist = getRequiredList(ics,vIn,"ASSETS");
					IAssetSet rval = Create(ics,(Locale)getOptionalObject(ics,vIn,"LOCALE"),stringToDepType(vIn.getValString(deptype)));
					rval.setListedAssets(restrictedassetlist,TypedQueryListFactory.makeGlobal("assettype",QueryListFactory.makeList(fixedlist)));
					setObject(ics,vIn,rval);
				}
				break;

			// =============
			// Construction
			// =============

			// Get a set of the asset ids that meet the search criteria
			case getassetlist:
			{
				assetset = (IAssetSet)getObject(ics,vIn);														// get the asset set
				IList sortorderlist = getOptionalList(ics,vIn,"LIST");		// optional list that describes the ordering of the assets
				// MAXCOUNT defaults to 0 and is passed on unchanged. METHOD is converted by
				// determineMethod.
				int maxcount = getOptionalInteger(vIn,"MAXCOUNT",0);		// optional max count of the list
				int method = determineMethod(vIn,"METHOD");					// optional generation method
				String varname = getRequiredString(vIn,"LISTVARNAME");		// name to register the result list under
				// Optional flags
				boolean immediateonly = getOptionalBoolean(vIn,AssetSet.immediateonly,false);
				boolean distinctonly = getOptionalBoolean(vIn,AssetSet.distinctonly,false);
				// Establish the list
				IList rval = assetset.getAssets(sortorderlist,maxcount,method,immediateonly,distinctonly);		// generate the list
				ics.RegisterList(varname,rval);			// register it
			}
			break;
			
			// Get the number of asset ids that meet the search criteria
			case getassetcount:
			{
				assetset = (IAssetSet)getObject(ics,vIn);														// get the asset set
				IList sortorderlist = getOptionalList(ics,vIn,"LIST");		// optional list that describes the ordering of the assets
				
				boolean immediateonly = getOptionalBoolean(vIn,AssetSet.immediateonly,false);
				boolean distinctonly = getOptionalBoolean(vIn,AssetSet.distinctonly,false);
				
				// Takes the same LIST and flags as getassetlist but no MAXCOUNT or METHOD.
				int rval = assetset.getAssetCount(sortorderlist,immediateonly,distinctonly);		// get the count
				setVar(ics,vIn,"VARNAME",Integer.toString(rval));	// set the count result
			}
			break;
			
			// =========================================
			// Other
			// =========================================

			// Get a list of the values of the given attribute of the given attribute type within the set.
			case getattributevalues:
			{
				assetset = (IAssetSet)getObject(ics,vIn);														// get the asset set
				// ORDERING is converted by determineOrdering. TYPENAME is read through getTypeName
				// rather than as a plain string.
				int ordering = determineOrdering(vIn,AssetSet.ordering);
				String typename = getTypeName(ics,vIn,"TYPENAME");
				String attributename = getRequiredString(vIn,"ATTRIBUTE");
				String varname = getRequiredString(vIn,"LISTVARNAME");		// list variable to register the result into

				boolean immediateonly = getOptionalBoolean(vIn, AssetSet.immediateonly,
						false);
				
				IList rval = assetset.getAttributeValues(ordering,typename,attributename,immediateonly);
				ics.RegisterList(varname,rval);
			}
			break;

			// Get the number of attribute values that exist in the given attribute in the given asset type.
			case getattributevaluecount:
			{
				assetset = (IAssetSet)getObject(ics,vIn);														// get the asset set
				String typename = getTypeName(ics,vIn,"TYPENAME");
				String attributename = getRequiredString(vIn,"ATTRIBUTE");

				boolean immediateonly = getOptionalBoolean(vIn, AssetSet.immediateonly,
						false);

				
				int rcount = assetset.getAttributeValueCount(typename,attributename,immediateonly);
				setVar(ics,vIn,"VARNAME",Integer.toString(rcount));
			}
			break;
			
			// Like getattributevalues but for several attributes at once; the attributes come from the
			// LIST collected by sortlistentry, or else from the required LIST argument
			case getmultiplevalues:
			{
				assetset = (IAssetSet)getObject(ics,vIn);														// get the asset set
				
				boolean immediateonly = getOptionalBoolean(vIn, AssetSet.immediateonly,
						false);
				
				IList sortlist = null;
				// Entries that nested sortlistentry tags collected under this tag's "LIST"
				// attribute take precedence. The LIST argument is required only when none were
				// collected.
				Map atts = (Map)getAttributes(ics);
				if (atts != null)
					sortlist = (IList)atts.get("LIST");
				if (sortlist == null)
					sortlist = getRequiredList(ics, vIn, "LIST");

				// PREFIX is required, while BYASSET and IMMEDIATEONLY default to false. This
				// handler registers no list and sets no variable itself.
				assetset.getMultipleAttributeValues(sortlist,getRequiredString(vIn,AssetSet.prefix), getOptionalBoolean(vIn,AssetSet.byasset,false),immediateonly);
			}
			break;

			// Establishes ratings for the assets in the set using the given default rating.
			case establishratings:
			{
				assetset = (IAssetSet)getObject(ics,vIn);														// get the asset set

				// DEFAULTRATING falls back to 50 when absent.
				int startvalue = getOptionalInteger(vIn, "DEFAULTRATING",50);

				assetset.establishRatings(startvalue);
			}
			break;
			
			// Causes the assetset to contain only the passed-in asset
			case setasset:
				{
					assetset = Create(ics,(Locale)getOptionalObject(ics,vIn,"LOCALE"),stringToDepType(vIn.getValString(deptype)));
					// TYPE and ID are both required.
					assetset.setSingleAsset(getRequiredString(vIn,"TYPE"),getRequiredString(vIn,"ID"));
					setObject(ics,vIn,assetset);
				}
				break;
				
				// Accumulates into the parent asset set's LIST attribute a sort entry of
				// attribute type, attribute and direction (ascending by default).
				// Ignored unless the parent tag is an asset set.
				case sortlistentry:
					{
						// Under any parent that is not an AssetSet, the entry is dropped without
						// error.
						com.zalralix.basic.seed.BaseSeed baseparent = getBaseSeedParent();
						if (!(baseparent instanceof AssetSet))
						{
							break;
						}
						// else ...
						String attributeTypeName = getRequiredString(vIn,lowerAttributetypename);
						String attributeName = getRequiredString(vIn,lowerAttributename);
						// The direction defaults to "ascending" and is stored as given, without
						// checking its value.
						String sortDirection = getOptionalString(vIn,lowerDirection,"ascending");
						Map atts = (Map)baseparent.getAttributes(ics);
						if (atts == null)
							throw new Exception("Unexpected failure gettings attributes in sortlistentry");
						
						// The first entry creates a three-column list on the parent. Later entries
						// are appended, so rows keep the order in which the nested tags ran.
						TripleDynamicStringList tsl = (TripleDynamicStringList)atts.get("LIST");
						if (tsl == null)
						{
							tsl = new TripleDynamicStringList(lowerAttributetypename,lowerAttributename,lowerDirection);
							atts.put("LIST",tsl);
						}
						tsl.addRow(attributeTypeName,attributeName,sortDirection);
					}
					break;
			default:
				throw new Exception("Invalid tag method!");
		}
		// Every tag returns null. Results leave only through setObject, registered lists or
		// variables.
		return null;
	}

	protected Hashtable getMethodHash()
	{
		return mMethods;
	}

}
