package com.zalralix.gator.assetset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.common.BaseList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.common.DoubleStringList;
import com.zalralix.gator.common.HashedList;
import com.zalralix.gator.common.TypedAssetList;
import com.zalralix.gator.interfaces.CommerceContextFactory;
import com.zalralix.gator.interfaces.IAssetSet;
import com.zalralix.gator.interfaces.IAttrConstraint;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.gator.interfaces.ICommerceContext;
import com.zalralix.gator.interfaces.IConstraint;
import com.zalralix.gator.interfaces.IConstraintIterator;
import com.zalralix.gator.interfaces.INestedConstraint;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.picklist.IPickItem;
import com.zalralix.gator.picklist.PickList;
import com.zalralix.gator.util.gtrErrors;
import com.zalralix.xcelerate.publish.Render;
import com.zalralix.xcelerate.util.TextTo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds one asset set at a time. Each set method replaces the type table, and the getters return
 * null, 0 or an empty list while no set has been established.
 */
public class AssetSet implements IAssetSet {

	private ICS ics;

	private IAssetTypeManager atm = null;

	private ICommerceContext commerceContext = null;

	private AssetTypeTable assetTypeTable = null;
	private java.text.Collator collator = java.text.Collator.getInstance();
	private boolean ratingsCalculated = false;
	private int defaultRatingValue = 50;
	private boolean typesUnknown = false;
	private String site = null;
	private int depType = -1;
	private boolean fixedList = false;

	// To avoid logging the same dependencies multiple times
	private boolean depsLogged = false;

	protected static final Log recommendationLogger = LogFactory.getLog(
			"com.fatwire.logging.cs.xcelerate.advantage.recommendation");

	private static final String ASSETTYPE = "assettype";
	private static final String ASSETID = "assetid";
	private static final String CONFIDENCE = "confidence";
	private static final String ATTRIBUTETYPENAME = "attributetypename";
	private static final String ATTRIBUTENAME = "attributename";
	private static final String DIRECTION = "direction";


	// Setup the internal asset type manager
	private IAssetTypeManager setupATM() throws AssetException {
		if (atm != null)
			return (atm);
		atm = AssetTypeManagerFactory.getATM(ics);
		if (atm == null) {
			// A missing manager is reported as errno -13052. Once found, the manager is cached for
			// the life of this object.
			ics.SetErrno(-13052);
			throw new AssetException("Can't find asset type manager");
		}
		return (atm);
	}

	// Calculate ratings if necessary
	private void doTheRatings(Map<String,StringBuilder> reasons) throws AssetException {
		if (ratingsCalculated)
			return;
		setupATM();
		setupCommerceContext();
		assetTypeTable.establishRatings(ics, site, commerceContext, atm, defaultRatingValue, reasons);
		// The flag is set only after establishRatings returns, so a failed calculation is tried
		// again on the next call.
		ratingsCalculated = true;
	}

	// Setup the commerce context
	private void setupCommerceContext() throws AssetException {
		if (commerceContext != null)
			return;
		try {
			commerceContext = CommerceContextFactory.getCommerceContext(ics);
		} catch (Exception e) {
			// Both a thrown exception and a null context are reported as errno -13100.
			ics.SetErrno(gtrErrors.commerceError);
			throw new AssetException("Error obtaining commerce context: "
					+ e.getMessage());
		}
		if (commerceContext == null) {
			ics.SetErrno(gtrErrors.commerceError);
			throw new AssetException("Can't setup commerce context");
		}
	}

	// Locate an attribute ID
	private String FindAttribute(String attrType, String attrName)
	    throws AssetException {
		// Find the attribute
		setupATM();
		IAttributeManager attributeAssets = (IAttributeManager)atm.locateAssetManager(attrType);
		if (attributeAssets == null) {
			ics.SetErrno(gtrErrors.attributeError);
			throw new AssetException("No such attribute type: " + attrType);
		}
		String attrID = attributeAssets.locate(attrName);
		if (attrID == null) {
			ics.SetErrno(gtrErrors.attributeError);
			throw new AssetException("No such attribute: " + attrName);
		}
		return (attrID);
	}

	// Convert any attribute names to attribute IDs (apart from initial asset type)
	// Value is a duplicate ISearchState
	public ISearchState ConvertSearchstateToIDs(ISearchState ss)
	    throws AssetException {
		// The conversion runs on a copy, so the caller's search state keeps its attribute names.
		ISearchState rval = ss.duplicate();
		Convert(rval);
		return (rval);
	}

	private void Convert(ISearchState rval) throws AssetException {
		// Convert the search state
		IConstraintIterator sci = rval.getConstraints();
		while (true) {
			IConstraint sc = sci.getNext();
			if (sc == null)
				break;
			// Each attribute constraint gets its ID from its type and name, and an unknown type or
			// name throws with errno -13102.
			if (sc instanceof IAttrConstraint) {
				IAttrConstraint stc = (IAttrConstraint) sc;
				stc
				    .setAttributeID(FindAttribute(stc.getAttributeTypeName(), stc
				        .getAttributeName()));
			}
			// Nested constraint: convert its search state too
			if (sc.getConstraintType() == 3)
				Convert(((INestedConstraint)sc).getSearchState());
		}
	}

	/*
	 * Constructor - object stores the IcsObject here
	 */
	public AssetSet(ICS ics) {
		this.ics = ics;
	}

	/*
	 * Set the compare locale
	 */

	@Override
	public void setLocale(Locale locale) {
		// A null locale falls back to the default-locale collator used for ordering.
		if (locale == null)
			collator = java.text.Collator.getInstance();
		else
			collator = java.text.Collator.getInstance(locale);
	}

	/*
	 * Set deptype
	 */

	@Override
	public void setDeptype(int deptype) {
		depType = deptype;
	}

	/*
	 * Set assets of the specified asset types with possible search state
	 */

	@Override
	public void setSearchedAssets(String site, IList startingAssetTypes, ISearchState searchState)
	    throws NoSuchFieldException, AssetException {

	  setSearchedAssets(site, startingAssetTypes, searchState, false);
	}

	// Version that also sets the fixed list flag
	@Override
	public void setSearchedAssets(String site, IList startingAssetTypes, ISearchState searchState,
	    boolean fixedList) throws NoSuchFieldException, AssetException {

		// Each new set must log its own dependencies again, so the once-only flag is cleared.
		depsLogged = false;
		this.site = site;
		this.fixedList = fixedList;
		typesUnknown = false;
		// The site must be null, empty or parse as a long. The fields above are already assigned
		// when this check throws.
		if (site != null && site.length() > 0
				&& TextTo.aLong(site) == null)
			throw (new AssetException("Invalid site ID specified: " + site));

		// Set up the asset type manager
		setupATM();

		// Convert the search state attributes to IDs if necessary
		ISearchState ss;
		if (searchState != null)
			ss = ConvertSearchstateToIDs(searchState);
		else
			ss = null;

		// If no types specified, set asset types to all
		if (startingAssetTypes == null) {
			// A null type list means every asset type is included, and typesUnknown records that
			// they were not given.
			startingAssetTypes = atm.getAllAssetManagerNames(null);
			typesUnknown = true;
		}

		// Build table of items
		assetTypeTable = new AssetTypeTable();
		// Rows are 1-based. The loop stops at the first row moveToRow cannot reach, so an empty
		// list gives an empty table.
		for (int i = 0; startingAssetTypes.moveToRow(3, i + 1); ++i) {
			String type = startingAssetTypes
			    .getValue(ASSETTYPE);
			AssetTypeItem ati = assetTypeTable.addItem(type);
			ati.setAll(ss);
		}
	}

	/*
	 * Set assets from a single asset id of a given type. Specifying null type is an error
	 */

	@Override
	public void setSingleAsset(String assetType, String assetID)
	    throws AssetException {
		// The single asset becomes a one-row typed list, and a missing-field error from building
		// it is reported as errno -13050.
		TypedAssetList tal = new TypedAssetList(1);
		tal.setRow(0, assetType, assetID);
		try {
			setListedAssets(null, TypedQueryListFactory.makeGlobal(
					ASSETTYPE, QueryListFactory.makeList(tal)));
		} catch (NoSuchFieldException e) {
			ics.SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}
	}

	/*
	 * Set assets from list of asset IDs. Optionally specify asset types
	 */

	@Override
	public void setListedAssets(IList startingAssetTypes, ITypedQueryList assets)
	    throws NoSuchFieldException, AssetException {

		depsLogged = false;

		// Listed sets have no site, so any site left from an earlier setSearchedAssets is cleared.
		this.site = null;
		typesUnknown = false;

		// Set up the asset type manager
		setupATM();

		// If startingAssetTypes specified, build a hashtable of them
		HashedList hl = startingAssetTypes == null
		    ? null
		    : new HashedList(startingAssetTypes,
		        ASSETTYPE);

		// Build a hashed list of valid type names
		IList allAssetTypes = atm.getAllAssetManagerNames(null);
		HashedList hlAllTypes = new HashedList(allAssetTypes,
		    ASSETTYPE);

		// Build the table of asset types
		assetTypeTable = new AssetTypeTable();
		IQueryListHash qlh = assets.getQueryListHash();
		Enumeration<String> e = qlh.getTypes();
		while (e.hasMoreElements()) {
			String type = e.nextElement();
			// Types missing from startingAssetTypes are skipped silently. Types the manager does
			// not know throw.
			if (hl != null && !hl.contains(type))
				continue;
			if (!hlAllTypes.contains(type))
				throw (new AssetException("Invalid type specified: " + type));
			AssetTypeItem ati = assetTypeTable.addItem(type);
			IQueryList ql = qlh.getList(type);
			// Check for invalid values in list. Note convertible to Long in this
			// case means good ID
			IListBasic lb = ql.getResults();
			// Every ID must parse as a long, or the whole call fails. An empty list passes.
			for (int i = 1; i <= lb.numRows(); ++i) {
				lb.moveTo(i);
				if (TextTo
				    .aLong(lb.getValue(ASSETID)) == null)
					throw (new AssetException("Invalid ID found in list: "
							+ lb.getValue(ASSETID)));
			}
			ati.setUnsortedList(ql);
		}
	}

	/*
	 * Set ordered list of assets and confidences. Optionally specify asset types
	 */

	@Override
	public void setListedAssetsWithConfidence(IList startingAssetTypes,
	    ITypedQueryList assets) throws NoSuchFieldException, AssetException {

		depsLogged = false;

		this.site = null;
		typesUnknown = false;

		// Set up the asset type manager
		setupATM();

		// If startingAssetTypes specified, build a hashtable of them
		HashedList hl = startingAssetTypes == null
		    ? null
		    : new HashedList(startingAssetTypes,
		        ASSETTYPE);

		// Build the table of asset types
		assetTypeTable = new AssetTypeTable();
		IQueryListHash qlh = assets.getQueryListHash();
		Enumeration<String> e = qlh.getTypes();
		while (e.hasMoreElements()) {
			String type = e.nextElement();
			if (hl != null && !hl.contains(type))
				continue;
			// Unlike setListedAssets, types and IDs are not validated against the asset type
			// manager here.
			AssetTypeItem ati = assetTypeTable.addItem(type);
			IQueryList ql = qlh.getList(type);
			ati.setUnsortedListWithConfidence(ql);
		}
	}

	/*
	 * Return list of assets. Optionally specify count, picking method and
	 * sort list
	 */

	@Override
	public IList getAssets(IList sortOrder, int count, int method,
	    boolean immediateOnly, boolean distinctOnly)
	    throws NoSuchFieldException, AssetException {

	  return (getAssets(sortOrder, count, method, immediateOnly, distinctOnly, null));
	}

	// Version that takes a reasons map to collect recommendation reasons
	@Override
	public IList getAssets(IList sortOrder, int count, int method,
	    boolean immediateOnly, boolean distinctOnly, Map<String,StringBuilder> reasons)
	    throws NoSuchFieldException, AssetException {

	  // No info?
	  if (assetTypeTable == null)
			return (null);

		// Set up the asset type manager
		setupATM();

		// Set up the sort attributes
		SortAttrs sa = new SortAttrs(sortOrder, ics, atm);

		// Need ratings?
		if (method != 0 || sa.hasRating()) {
		  // Ratings are computed at most once until establishRatings is called. The reasons map is
		  // only filled by the call that actually computes them, so later calls add only
		  // confidence lines.
		  doTheRatings(reasons);
		}
		logParentDependencies(immediateOnly);

		// Obtain the merged result set
		IList unpickedResultSet = assetTypeTable.buildMergedList(ics, site, atm,
		    sa, collator, immediateOnly, distinctOnly, recommendationLogger);

		// No picking etc.? Just get it all
		if (method == 0 && count == 0)
			return (unpickedResultSet);

		// Pick entries from the result set
		PickList pickList = new PickList();
		// Only method 2 uses withdrawal method 0. Every other method uses 1.
		if (method == 2)
			pickList.setWithdrawalMethod(0);
		else
			pickList.setWithdrawalMethod(1);

		// Do we have confidence information?
		int i = 0;
		boolean hasConfidence = false;
		// If the result set has no confidence column, every row counts as confidence 1.0.
		for (; i < unpickedResultSet.numColumns(); ++i) {
			if (unpickedResultSet.getColumnName(i).compareTo(CONFIDENCE) == 0) {
				hasConfidence = true;
				break;
			}
		}

		// Copy rows with non-zero rating to pick list
		int newCount = 0;
		boolean maxValue = false;
		try {

			for (i = 0; unpickedResultSet
			    .moveToRow(3, i + 1); ++i) {
				String assetType = unpickedResultSet.getValue(ASSETTYPE);
				String assetID = unpickedResultSet.getValue(ASSETID);
				double confidence;
				if (hasConfidence) {
					confidence = Double.valueOf(unpickedResultSet
					    .getValue(CONFIDENCE)).doubleValue();
				}
				else {
					confidence = 1.0;
				}

				AssetTypeItem ati = assetTypeTable.locateItem(assetType);
				double rating;
				int initRating;
				if (method == 1
						|| method == 0) {
					// For methods 0 and 1 the stored ratings are ignored and the confidence is
					// scaled instead, e.g. 0.75 gives a rating of 75.
					rating = confidence * 100;
					initRating = 100;
				}
				else {
					// For other methods the stored rating is weighted by confidence, e.g. 80 with
					// 0.5 gives 40. A stored rating of 0 keeps the row out of the pick list.
					initRating = ati.getRating(assetID);
					rating = initRating * confidence;
				}
				// Restart search for max value entries?
				if (initRating == 100 && maxValue == false) {
					// The first row whose rating is 100 empties the pick list and restarts the
					// count, so everything picked before it is dropped. For methods 0 and 1 every
					// row gets 100, so this fires on row 0 while the list is still empty and no
					// rows are lost.
					pickList.clear();
					newCount = 0;
					maxValue = true;
				}

				// Zero ratings are excluded; once a rating of 100 has been
				// seen, only entries rated 100 are kept
				if (initRating != 0
						&& (maxValue == false || initRating == 100)) {
					PickInstance pi = new PickInstance(i, rating);
					pickList.addItem(pi);
					++newCount;
				}

			}
		} catch (NumberFormatException e) {
			// An unparsable confidence string becomes an AssetException with errno -13050.
			ics.SetErrno(-13050);
			throw new AssetException("Bad confidence value: " + e.getMessage());
		}

		// Note the selected entries (indexed from 0)
		int booleanArraySize = unpickedResultSet.numRows();
		boolean[] booleanArray = new boolean[booleanArraySize];
		for (i = 0; i < booleanArraySize; ++i)
			booleanArray[i] = false;

		// Pick the entries
		i = 0;
		// Zero means "all that were picked". Asking for more than newCount is cut down to
		// newCount, e.g. count 10 with 4 candidates returns 4.
		if (count == 0 || count > newCount)
			count = newCount; // limit return
		Integer[] pickedIndexArray = new Integer[count];
		// The rows are counted again because the pick list can run out before count is reached,
		// and newCount then sizes the output list.
		newCount = 0;
		for (; i < count; ++i) {
			// Are we just sorting? If so, just supply top entries in
			// any order to be sorted later
			if (method == 1) {
				// Method 1 takes result rows 0 to count-1 as they come, ignoring the pick list.
				// Since count is at most newCount, which is at most numRows, the index stays
				// inside booleanArray.
				booleanArray[i] = true;
				pickedIndexArray[i] = i;
			}
			else {
				IPickItem ipi = pickList.getNextItem();
				if (ipi == null)
					break;
				PickInstance pi = (PickInstance)ipi;
				booleanArray[pi.getIndex()] = true;
				pickedIndexArray[i] = pi.getIndex();
			}
			++newCount;
		}

		// Build sorted list from selected high ratings
		AssetSortList spl = new AssetSortList(newCount, sa.getCount());

		// No sort attributes with methods 2 and 3: emit rows in picked order
		if (sa.getCount() == 0
				&& (method == 3 || method == 2)) {
			// Rows are written in the order they were picked. The indices are 0-based, so
			// moveToRow gets index + 1.
			for (i = 0; i < newCount; ++i) {
				int inputRow = pickedIndexArray[i];
				unpickedResultSet.moveToRow(3, inputRow + 1);
				String assetType = unpickedResultSet.getValue(ASSETTYPE);
				String assetID = unpickedResultSet.getValue(ASSETID);

				// Get the rating for this asset
				AssetTypeItem ati = assetTypeTable.locateItem(assetType);
				int rating = ati.getRating(assetID);
				double confidence = (Double)unpickedResultSet.getObject(CONFIDENCE);
				spl.setRowInfo(i, assetType, assetID, confidence, rating);

				// Get attribute values
				for (int q = 0; q < sa.getCount(); ++q)
					spl.setRowColumn(i, q, unpickedResultSet.getValue(sa.getAttributeName(q)));

				_logConfidence(assetType, assetID, String.valueOf(confidence), String.valueOf(rating), reasons);
			}
		}
		else {
			for (i = 0; i < sa.getCount(); ++i)
				spl.setColumnInfo(i, sa.getAttributeName(i));
			i = 0;
			// Rows are written in merged-list order, not picked order. Only rows flagged in
			// booleanArray are copied, and i counts output rows separately from inputRow.
			for (int inputRow = 0; unpickedResultSet.moveToRow(
			    3, inputRow + 1); ++inputRow) {
				if (booleanArray[inputRow] == true) {
					String assetType = unpickedResultSet.getValue(ASSETTYPE);
					String assetID = unpickedResultSet.getValue(ASSETID);

					// Get the rating for this asset
					AssetTypeItem ati = assetTypeTable.locateItem(assetType);
					int rating = ati.getRating(assetID);
					double confidence = (Double)unpickedResultSet.getObject(CONFIDENCE);
					spl.setRowInfo(i, assetType, assetID, confidence, rating);

					// Get attribute values
					for (int q = 0; q < sa.getCount(); ++q)
						spl.setRowColumn(i, q, unpickedResultSet.getValue(sa.getAttributeName(q)));

					_logConfidence(assetType, assetID, String.valueOf(confidence), String.valueOf(rating), reasons);
					++i;
				}
			}
		}
		return (spl);
	}

  private void _logConfidence(String type, String id,
      String conf, String rat, Map<String,StringBuilder> reasons)
  {
    if (null != reasons) {
      // Reasons are keyed as type:id, e.g. type T and id 5 give "T:5".
      String assetid = type + ":" +  id;
      StringBuilder sb = reasons.get(assetid);
      if (null == sb) {
        sb = new StringBuilder();
        reasons.put(assetid, sb);
      }
      // Entries are appended, so each call adds another pair of lines to any reason already stored
      // for the asset.
      sb.append(" \nConfidence: " + conf + " \nEffective Rating: " + rat);
    }
  }

	@Override
	public IList getAssets(IList sortOrder, int count, int method,
	    boolean immediateOnly) throws NoSuchFieldException, AssetException {

	  return (getAssets(sortOrder, count, method, immediateOnly, false));
	}

	@Override
	public IList getAssets(IList sortOrder, int count, int method)
	    throws NoSuchFieldException, AssetException {

	  return (getAssets(sortOrder, count, method, false, false));
	}

	/*
	 * Return count of assets. Optionally specify sort list
	 */

	@Override
	public int getAssetCount(IList sortOrder, boolean immediateOnly,
			boolean distinctOnly) throws NoSuchFieldException, AssetException {

		// No info?
		if (assetTypeTable == null) {
			// With no set established the count is 0 rather than an error.
			return (0);
		}
		setupATM();

		// Do the count
		logParentDependencies(immediateOnly);
		SortAttrs sa = new SortAttrs(sortOrder, ics, atm);
		return (assetTypeTable.countSortItems(ics, site, atm, sa,
		    immediateOnly,distinctOnly));
	}

	@Override
	public int getAssetCount(IList sortOrder, boolean immediateOnly) throws
			NoSuchFieldException, AssetException {
		return(getAssetCount(sortOrder, immediateOnly, false));
	}

	@Override
	public int getAssetCount(IList sortOrder) throws
			NoSuchFieldException, AssetException {
		return(getAssetCount(sortOrder, false, false));
	}

	/*
	 * Map ordering type onto internal representation -
	 * 0 = none, 1 = ascending. 2 = descending
	 */
	private int getOrderingValue(String ovalue) {
		// The match is exact and case-sensitive. Any other string, including "Ascending", maps to
		// 0.
		if (ovalue.compareTo("ascending") == 0)
			return (1);
		else if (ovalue.compareTo("descending") == 0)
			return (2);
		else
			return (0);
	}

	/*
	 * Return list of unique attribute values with optional ordering. Asset types
	 * is specified in the attribute list. Listed assets and asset type lists
	 * respected for set
	 */

	@Override
	public void getMultipleAttributeValues(IList attributes,
	    String listNamePrefix, boolean segregateByAsset)
	    throws NoSuchFieldException, AssetException {

	  getMultipleAttributeValues(attributes, listNamePrefix, segregateByAsset, false);
	}

	@Override
	public void getMultipleAttributeValues(IList attributes,
	    String listNamePrefix, boolean segregateByAsset, boolean immediateOnly)
	    throws NoSuchFieldException, AssetException {
		// Set up the asset type manager
		setupATM();
		logParentDependencies(immediateOnly);

		// Build what we want of the attributes in a hashed list in internal form
		DoubleStringList dsl = new DoubleStringList(attributes.numRows(),
		    ASSETTYPE, ASSETID);
		AttrDescription attrTable = new AttrDescription();
		for (int i = 0; attributes
		    .moveToRow(3, i + 1); ++i) {
			String attrType = attributes
			    .getValue(ATTRIBUTETYPENAME);
			String attrName = attributes.getValue(ATTRIBUTENAME);
			String ordering = attributes.getValue(DIRECTION);

			IAttributeManager attributeAssets = (IAttributeManager)atm.locateAssetManager(attrType);
			if (attributeAssets == null) {
				ics.SetErrno(gtrErrors.attributeError);
				throw new AssetException("Can't find attribute type: " + attrType);
			}
			String attributeID = attributeAssets.locate(attrName);
			if (attributeID == null) {
				ics.SetErrno(gtrErrors.attributeError);
				throw new AssetException("Can't find attribute: " + attrName);
			}
			dsl.setRow(i, attrType, attributeID);

			IAttributeData ai = attributeAssets.getFastData(attributeID);
			if (ai == null) {
				ics.SetErrno(gtrErrors.attributeError);
				throw new AssetException("Can't find attribute: " + attrName);
			}
			// Note internal encoding for states of ordering is different from attributes
			// value in input
			attrTable.enter(attributeID, attrName, getOrderingValue(ordering), ai
			    .getType());

		}
		// No info?
		if (assetTypeTable == null) {
			// The attributes are looked up before this check, so an unknown attribute throws even
			// when no set has been established.
			return;
		}

		// Do the merge
		try {
			if (segregateByAsset)
				assetTypeTable.mergeMultipleByAsset(ics, site, dsl, attrTable, listNamePrefix,
						collator, atm, immediateOnly);
			else
				assetTypeTable.mergeMultiple(ics, site, dsl, attrTable, listNamePrefix,
						collator, atm, immediateOnly);
		} catch (NoSuchFieldException e) {
			ics.SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}
		return;
	}

	/*
	 * Return list of unique attribute values with optional ordering for the
	 * given attribute. Returns attribute values for the asset-set for the
	 * attribute only.
	 */

	@Override
	public IList getAttributeValues(int ordering, String attributeTypeName,
	    String attributeName) throws AssetException {

		return(getAttributeValues(ordering, attributeTypeName, attributeName, false));
	}

	/**
	 * Ordering 0, 1 and 2 reach mergeValues as the flag pairs (false, true), (true, true) and
	 * (true, false). An unknown attribute type throws, but an unknown attribute name returns null.
	 */
	@Override
	public IList getAttributeValues(int ordering, String attributeTypeName,
			String attributeName, boolean immediateOnly) throws AssetException {

		// Set up the asset type manager
		setupATM();
		// Log additional dependencies, if any
		logParentDependencies(immediateOnly);

		// Find the attribute
		IAttributeManager attributeAssets = (IAttributeManager)atm.locateAssetManager(attributeTypeName);
		if (attributeAssets == null) {
			ics.SetErrno(gtrErrors.attributeError);
			throw new AssetException("Can't find attribute type: " + attributeTypeName);
		}
		String attributeID = attributeAssets.locate(attributeName);
		if (attributeID == null) {
		  return (null);
		}
		IAttributeData ai = attributeAssets.getFastData(attributeID);
		if (ai == null) {
		  return (null);
		}
		int columnType = ai.getType();

		// No info?
		if (assetTypeTable == null) {
			// When no set has been established the result is an empty list, not null.
			return (new ValueList());
		}

		// Do the merge
		IList ret = assetTypeTable.mergeValues(ics, site, atm, attributeTypeName,
		    attributeID, ordering != 0, ordering != 2,
		    columnType, collator, immediateOnly);
		// Column type 6 values are not made distinct
		boolean distinct = columnType != 6;
		if (distinct)
			ret = new DistinctAttributeValueIList(ret);
		return (ret);
	}

	/*
	 * Return count of unique attribute values for the asset-set for the
	 * given attribute
	 */

	@Override
	public int getAttributeValueCount(
			String attributeTypeName, String attributeName)
					throws AssetException {
	  return(getAttributeValueCount(attributeTypeName, attributeName, false));
	}

	@Override
	public int getAttributeValueCount(
	    String attributeTypeName, String attributeName, boolean immediateOnly)
			throws AssetException {

		IList resultSet = getAttributeValues(0, attributeTypeName, attributeName, immediateOnly);
		return (resultSet == null ? 0 : resultSet.numRows());

	}

	/*
	 * Establish ratings. Optionally specify parameters. May be called if
	 * ratings already done, clears cache
	 */

	@Override
	public void establishRatings(int defaultRating) {
		// This only clears the cache and stores the default. The ratings are recomputed lazily by
		// the next getAssets call that needs them.
		ratingsCalculated = false;
		defaultRatingValue = defaultRating;
	}

	private void logParentDependencies(boolean immediateOnly) throws AssetException {
	  // Logs the dependencies once; marks them as unknown when the list
	  // is not determinate

		// Not enabled?
		if (!Render.ShouldTrackDependents(ics, depType))
			return;

		// Already logged?
		if (depsLogged == true) {
			return;
		}
		// The flag is set before any logging, so an exception below is not retried until a set
		// method resets depsLogged.
		depsLogged = true;

		// Log dependencies only if the list is fixed or determinate
		if (assetTypeTable != null &&
		      ( fixedList ||
				assetTypeTable.isDeterminedList() )) {


			// Concrete dependencies are logged only when the list is fixed or determined.
			// Otherwise the page is marked as having unknown dependencies.
			if (immediateOnly)
				assetTypeTable.logDependencies(ics, site, depType, setupATM(), immediateOnly);
			else
				assetTypeTable.logDependencies(ics, site, depType, setupATM());

		}
		else {

			// At least mark the fact they're uncalculable
			if (assetTypeTable == null)
			  Render.UnknownDeps(ics);
			else
				assetTypeTable.unknownDeps(ics);
		}
	}


	// IList holding a distinct set of attribute values, with optional
	// ordinals kept alongside the values
	private static final class DistinctAttributeValueIList extends BaseList {

		/**
		 * The two lists are parallel: index n of each belongs to the same row.
		 */
		private List<String> valueList = new ArrayList<String>();
		private List<String> ordinalList = new ArrayList<String>();
		private boolean hasOrdinal = false;

		private static final String VALUE = "value";
		private static final String ORDINAL = "ordinal";

		protected DistinctAttributeValueIList() {
			super(0);
		}

		protected DistinctAttributeValueIList(IList list) {
			super(0);
			try {
				// Only the first column named ordinal turns on two-column mode. Rows are read
				// 1-based, and an input without data gives an empty list.
				if(null!=list&&list.hasData()){
					int colsNum = list.numColumns();
					for(int i=0;i<colsNum;i++){
						if(ORDINAL.equals(list.getColumnName(i))){
							hasOrdinal = true;
							break;
						}
					}
					for(int i=0;i<list.numRows();i++){
						list.moveTo(i+1);
						String value = list.getValue(VALUE);
						String ordinal = null;
						if(hasOrdinal)
							ordinal = list.getValue(ORDINAL);

						append(value,ordinal);
					}
				}
			} catch (NoSuchFieldException e) {
			}			
		}

		public void append(String val,String ordinal){
			// With ordinals, a row is dropped only when its value and its ordinal have each been
			// seen before, not necessarily on the same row. For example (a,1), (b,2), (a,2) keeps
			// only the first two. The contains checks scan the whole list, so cost grows with the
			// square of the row count.
			boolean hasValue = valueList.contains(val);
			if(hasOrdinal){
				boolean containOrdinal = ordinalList.contains(ordinal);
				if(!hasValue||!containOrdinal){
						ordinalList.add(ordinal);
						valueList.add(val);
						++count;
				}
			}else{
				if(!hasValue){
						valueList.add(val);
						++count;
				}
			}
		}

		// Clone; the new name is ignored
		public IList clone(String newname) {
			// The copy goes through append again, so it keeps the same duplicate rules.
			return (new DistinctAttributeValueIList(this));
		}

		@Override
		public void flush() {
			// After flush the lists are null, so reading values again fails.
			valueList = null;
			ordinalList = null;
			super.flush();
		}

		// Get column name information
		@Override
		public String getColumnName(int i) {
			// Column 0 is the value and column 1 the ordinal when present. Any other index throws.
			if(hasOrdinal&&i==1)
				return ORDINAL;
			if (i!=0)
				throw new ArrayIndexOutOfBoundsException(
						"IList " + getName() + " only has " + (hasOrdinal?"2 ":"1 ") + "columns while trying to access column at " + i);
			return VALUE;
		}

		// Get data information - basic version
		@Override
		public java.lang.Object getObject(String columnName)
				throws NoSuchFieldException {
			// Any column name other than the ordinal returns the value.
			if(hasOrdinal&&ORDINAL.equals(columnName))
				return (ordinalList.get(currentRow));
			return (valueList.get(currentRow));
		}

		// Get data item - as a string in correct format for type
		@Override
		public String getValue(String columnName)
				throws NoSuchFieldException {
			if(hasOrdinal&&ORDINAL.equals(columnName))
				return (String)(ordinalList.get(currentRow));
			return (String)(valueList.get(currentRow));
		}

		// Get total number of columns
		@Override
		public int numColumns() {
			return hasOrdinal?2:1;
		}

	} // End class


}
