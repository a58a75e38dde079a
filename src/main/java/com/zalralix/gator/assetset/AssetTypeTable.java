/*
 * Keeps a set of asset types as a singly linked list of AssetTypeItem, newest first, with a hash
 * index by type name that locateItem builds on demand and addItem discards. The other methods walk
 * the list in that order and get each type's asset list from its searchable asset manager,
 * resolving any pending search state into a concrete list stored on the item. They then combine
 * the per-type results: counting sort rows, building one merged AssetSortList, merging attribute
 * values into lists registered on the ICS, applying ratings from the commerce context, or logging
 * dependencies. The merge methods store per-item sort state while they run and set it back to null
 * before returning.
 */
package com.zalralix.gator.assetset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.SingleStringList;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.gator.interfaces.ICommerceContext;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.interfaces.ISearchableAssetManager;
import com.zalralix.xcelerate.publish.Render;

import java.text.Collator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * A list of asset types and their AssetTypeItems.
 * It provides a vehicle for consolidating catentries.
 * 
 */
public class AssetTypeTable
{
	/**
	 * Head of the item list; addItem inserts at the front, so every walk visits the most recently
	 * added type first.
	 */
	private AssetTypeItem	first		= null;
	/**
	 * Number of items in the list, used only to size the hash index when it is rebuilt.
	 */
	private int				count		= 0;
	/**
	 * Open-addressing index over the list, or null when it must be rebuilt; locateItem builds it
	 * and addItem nulls it.
	 */
	private AssetTypeItem[] hashtable	= null;
	/**
	 * Always a power of two once the table is built, so masking with hashsize - 1 works as a
	 * modulo.
	 */
	private int				hashsize	= 0;
	/**
	 * Probe step after a collision; because it is odd and hashsize is a power of two, probing
	 * reaches every slot before it repeats.
	 */
	private static final int HASH_SKIP  = 11;

	/**
	 * Column names read from the IList results returned by the asset managers and the commerce
	 * context.
	 */
	protected static final String	ASSETID		= "assetid";
	protected static final String	ASSETTYPE	= "assettype";
	protected static final String	VALUE		= "value";
	protected static final String	ORDINAL		= "ordinal";
	protected static final String	ATTRID		= "attrid";
	protected static final String	RATING		= "rating";

	/**
	 * Returns true only when every item is determined; an empty table returns true.
	 */
	public boolean isDeterminedList()
	{
		AssetTypeItem thisItem = first;
		while (thisItem != null)
		{
			if (!thisItem.isDeterminedList())
				return false;
			thisItem = thisItem.getNext();
		}
		return true;
	}

	/**
	 * Reports unknown dependencies to Render once for each item whose list is not determined,
	 * passing the type name.
	 */
	public void unknownDeps(ICS ics)
	{
		AssetTypeItem thisItem = first;
		while (thisItem != null)
		{
			if (!thisItem.isDeterminedList())
				Render.UnknownDeps(ics, thisItem.getName());
			thisItem = thisItem.getNext();
		}
	}

	/**
	 * The table always has more than twice as many slots as items, so an empty slot exists and
	 * both the insert and lookup probe loops terminate.
	 */
	public AssetTypeItem locateItem(String name)
	{
		if (hashtable == null)
		{
			int i, j, tempCount;
			// setup hashing table
			for (j = 1, tempCount = count; tempCount != 0; ++j, tempCount >>= 1)
				;
			// Sets i to 2 to the power j, so count 5 gives 16 slots and count 0 gives 2.
			for (i = 1; j-- != 0; i <<= 1)
				;
			hashsize = i;
			tempCount = i;
			hashtable = new AssetTypeItem[hashsize];
			while (tempCount-- != 0)
			{
				hashtable[tempCount] = null;
			}
			AssetTypeItem iptr = first;
			while (iptr != null)
			{
				// hashCode may be negative; masking at the top of the loop turns it into a valid
				// index.
				tempCount = iptr.getName().hashCode();
				while (true)
				{
					tempCount &= (hashsize - 1);
					if (hashtable[tempCount] == null)
					{
						hashtable[tempCount] = iptr;
						break;
					}
					// The sum may run past the table; it is masked again before use, so probing
					// wraps around.
					tempCount += HASH_SKIP;
				}
				iptr = iptr.getNext();
			}
		}
		// Lookup follows the same probe sequence as insertion and stops at the first empty slot,
		// which means the name is absent.
		int hv = name.hashCode();
		while (true)
		{
			hv &= (hashsize - 1);
			AssetTypeItem iptr = hashtable[hv];
			if (iptr == null)
				return null;
			if (iptr.getName().compareTo(name) == 0)
				return iptr;
			hv += HASH_SKIP;
		}
	}

	/**
	 * Returns the existing item for a name already present, so names stay unique in the list.
	 */
	public AssetTypeItem addItem(String name)
	{
		AssetTypeItem item = locateItem(name);
		if (item != null)
		{
			return item;
		}
		// The index is thrown away because count changes and the table size depends on it; the
		// next locateItem rebuilds it.
		hashtable = null;
		hashsize = 0;
		item = new AssetTypeItem(name);
		item.setNext(first);
		first = item;
		++count;
		return item;
	}

	/**
	 * Adds up each item's own sort-row count; buildMergedList uses this to size its result when
	 * duplicates are kept.
	 */
	private int CountSortItems()
	{
		int rval = 0;
		AssetTypeItem item = first;
		while (item != null)
		{
			rval += item.countSortItems();
			item = item.getNext();
		}
		return rval;
	}

	/**
	 * Pre-computes counts for all the assets in this database/filter combination.
	 * @param ics
	 * @param site The site name
	 * @param atm Asset type manager
	 * @param sa the sortAttrs object is needed to know how to sort
	 * @return the size of all lists.
	 * @throws AssetException
	 */
	public int countSortItems(ICS ics, String site, IAssetTypeManager atm, SortAttrs sa, boolean immediateOnly, boolean distinctOnly)
			throws AssetException
	{
		int rval = 0;

		// When the sort needs no attribute values, searchable types are counted directly by their
		// manager and the per-asset walk below is skipped.
		boolean simpleCount = !sa.requiresAttributes();

		AssetTypeItem ati = first;
		while (ati != null)
		{
			IAssetManager amgr = atm.locateAssetManager(ati.getName());

			boolean isSearchable = (amgr == null) ? false : amgr instanceof ISearchableAssetManager;

			IQueryList resultSet = ati.getList(ics);
			ISearchState searchState = ati.getSearchState();
			ISearchableAssetManager sam;
			if (isSearchable == false)
			{
				// A non-searchable type is used only when it has a ready list and no search state.
				// It also needs the sort not to require attributes. In that case simpleCount is
				// true, so sam stays null but the block that uses it never runs for this type.
				if ((searchState != null) || (resultSet == null))
				{
					ati = ati.getNext();
					continue;
				}
				if (sa.requiresAttributes())
				{
					ati = ati.getNext();
					continue;
				}
				sam = null;
			}
			else
			{
				sam = (ISearchableAssetManager)amgr;
				if (simpleCount)
				{
					try
					{
						// A missing field makes this type add nothing and does not stop the walk.
						rval += sam.countAssets(site, ati.getBestAssetList(ics), ati.getBestSearchState(ics));
					}
					catch (NoSuchFieldException e)
					{
					}
				}
				else
				{
					// The condition holds exactly when searchState is non-null; the search is then
					// resolved into a list and stored on the item.
					if (((resultSet == null) || (resultSet != null && searchState != null)) && (searchState != null))
					{
						try
						{
							resultSet = sam.getAssetList(site, resultSet, searchState);
							ati.setList(resultSet);
						}
						catch (NoSuchFieldException e)
						{
						}
					}
				}
			}
			if (!simpleCount)
			{
				int count = sa.getCount();
				for (int i = 0; i < count; ++i)
				{
					// Only columns with special status 1 get a per-asset value list loaded before
					// the walk.
					if (sa.getSpecialStatus(i) == 1)
					{
						try
						{
							IQueryList result;
							// With no search state and a list that has no query behind it, values
							// are looked up from the list itself; otherwise from the site, best
							// list and search state.
							if ((ati.getBestSearchState(ics) == null) && (resultSet.getQuery() == null))
							{
								result = sam.lookupAttributeValuesByAsset(resultSet, sa.getAttributeTypeName(i), sa.getAttributeID(i), immediateOnly);
							}
							else
							{
								result = sam.lookupAttributeValuesByAsset(site, ati.getBestAssetList(ics), ati.getBestSearchState(ics), sa.getAttributeTypeName(i), sa.getAttributeID(i), immediateOnly);
							}
							IList sortResult = result.getResults();
							sa.setValueList(i, sortResult);
						}
						catch (NoSuchFieldException e)
						{
						}
					}
				}

				sa.resetLists();
				IList resultSetList = ati.getSortedList();
				// Rows are numbered from 1, and the loop ends when moveToRow reports no such row.
				for (int l = 0; resultSetList.moveToRow(3, l + 1); ++l)
				{
					try
					{
						String assetID = resultSetList.getValue(ASSETID);

						if (sa.checkLists(assetID))
						{
							// This local shadows the field. Each value position that nextPosition
							// yields for the asset counts as one row, but with distinctOnly only
							// the first does. An asset with three positions adds 3, or 1 when
							// distinct.
							boolean first = true;
							do
							{
								if (first || !distinctOnly)
								{
									rval++;
								}
								first = false;
							}
							while (!sa.nextPosition(assetID));
						}

						// Clears the per-asset value state before the next asset is checked.
						sa.deleteLists(assetID);
					}
					catch (NoSuchFieldException e)
					{
					}
				}
			}
			ati = ati.getNext();
		}
		return rval;
	}
	
	/**
	 * Returns null both when no manager exists and when it is not searchable, so callers treat the
	 * two cases alike.
	 */
	private ISearchableAssetManager GetSearchableAssetManager(IAssetTypeManager atm, AssetTypeItem ati)
			throws AssetException
	{
		IAssetManager amgr = atm.locateAssetManager(ati.getName());

		if (amgr == null)
			return null;
		if (amgr instanceof ISearchableAssetManager)
		{
			return (ISearchableAssetManager)amgr;
		}
		return null;
	}

	/**
	 * A null return tells callers to skip the type. A searchable type whose list is missing or
	 * still has a search state gets a list from its manager, which is stored on the item. A null
	 * from the manager skips the type. A missing field leaves the earlier list, which may be null.
	 */
	private IQueryList GetAssetList(ICS ics, String site, AssetTypeItem ati, ISearchableAssetManager sam, boolean requiresAttributes)
			throws AssetException
	{
		IQueryList resultSet = ati.getList(ics);
		ISearchState searchState = ati.getSearchState();
		if (sam == null)
		{
			if ((searchState != null) || (resultSet == null))
				return null;
			if (requiresAttributes)	// Default type, skip if we have to sort on attributes
				return null;
		}
		else
		{
			if ((resultSet == null) || (resultSet != null && searchState != null))
			{
				try
				{
					resultSet = sam.getAssetList(site, resultSet, searchState);
					if (resultSet != null)
					{
						ati.setList(resultSet);
					}
					else
					{
						return null;
					}
				}
				catch (NoSuchFieldException e)
				{
				}
			}
		}
		return resultSet;
	}

	public IList buildMergedList(ICS ics, String site, IAssetTypeManager atm, SortAttrs sa, Collator collator, boolean immediateOnly, boolean distinctOnly, Log recommendationLogger) throws AssetException
	{
		// The trace lines below are written only when trace logging is on; this heading is passed
		// to trace unconditionally.
		recommendationLogger.trace("List of assets and their ratings:");
		// Fast sort, no fancy attributes
		if (sa.getCount() == 0)
		{
			// First pass only counts rows so the AssetSortList can be created with the exact size
			// before the second pass fills it.
			int resultCount = 0;
			AssetTypeItem ati = first;
			while (ati != null)
			{
				ISearchableAssetManager sam = GetSearchableAssetManager(atm, ati);
				IQueryList resultSet = GetAssetList(ics, site, ati, sam, sa.requiresAttributes());
				if (resultSet == null)
				{
					ati = ati.getNext();
					continue;
				}
				resultCount += resultSet.getResults().numRows();

				ati = ati.getNext();
			}

			// No attribute columns are needed in this branch, hence the column count of 0.
			AssetSortList asl = new AssetSortList(resultCount, 0);
			try
			{
				resultCount = 0;
				ati = first;
				while (ati != null)
				{
					ISearchableAssetManager sam = GetSearchableAssetManager(atm, ati);
					IQueryList resultSet = GetAssetList(ics, site, ati, sam, sa.requiresAttributes());
					if (resultSet == null)
					{
						ati = ati.getNext();
						continue;
					}
					IList results = resultSet.getResults();
					for (int q = 0; results.moveToRow(3, q + 1); ++q)
					{
						String assetid = results.getValue(ASSETID);
						if (recommendationLogger.isTraceEnabled()) {
							recommendationLogger.trace("  " + ati.getName() + ":" + assetid +
								" Confidence=" + new Double(ati.getConfidence(assetid)).toString() + " Rating=" + Integer.toString(ati.getRating(assetid)));
						}
						// Rows are written in list order, type by type, with no sorting;
						// resultCount now serves as the running row index.
						asl.setRowInfo(resultCount++, ati.getName(), assetid,
								ati.getConfidence(assetid), ati.getRating(assetid));
					}
					ati = ati.getNext();
				}
			}
			catch (NoSuchFieldException e)
			{
			}

			return asl;
		}
		else
		{
			// Counts every row of every sorted list, whether or not checkLists accepts it. It is
			// used as the result size when distinctOnly is set.
			int distinctAssetCount = 0;
			AssetTypeItem ati = first;
			while (ati != null)
			{
				ISearchableAssetManager sam = GetSearchableAssetManager(atm, ati);
				IQueryList resultSet = GetAssetList(ics, site, ati, sam, sa.requiresAttributes());
				if (resultSet == null)
				{
					ati = ati.getNext();
					continue;
				}

				int count = sa.getCount();
				for (int i = 0; i < count; ++i)
				{
					if (sa.getSpecialStatus(i) == 1)
					{
						try
						{
							IQueryList result;
							if ((ati.getBestSearchState(ics) == null) && (resultSet.getQuery() == null))
							{
								result = sam.lookupAttributeValuesByAsset(resultSet, sa.getAttributeTypeName(i), sa.getAttributeID(i), immediateOnly);
							}
							else
							{
								result = sam.lookupAttributeValuesByAsset(site, ati.getBestAssetList(ics), ati.getBestSearchState(ics), sa.getAttributeTypeName(i), sa.getAttributeID(i), immediateOnly);
							}
							IList sortResult = result.getResults();
							sa.setValueList(i, sortResult);
						}
						catch (NoSuchFieldException e)
						{
						}
					}
				}

				// Each accepted asset gets one SortItem per value position. Each column value is
				// built from the snapshot string and ordinal and converted for comparison with the
				// collator.
				SortList sl = new SortList(sa);
				sa.resetLists();
				IList resultSetList = ati.getSortedList();
				for (int l = 0; resultSetList.moveToRow(3, l + 1); ++l)
				{
					try
					{
						String assetID = resultSetList.getValue(ASSETID);
						++distinctAssetCount;

						if (sa.checkLists(assetID))
						{
							int rating = ati.getRating(assetID);
							String typeName = ati.getName();
							double confidence = ati.getConfidence(assetID);
							if (recommendationLogger.isTraceEnabled()) {								
								recommendationLogger.trace("  " + ati.getName() + ":" + assetID +
									" Confidence=" + new Double(confidence).toString() + " Rating=" + Integer.toString(rating));
							}
							do
							{
								SortItem si = sl.addRow(assetID);
								for (int k = 0; k < sa.getCount(); ++k)
								{
									int sortType = sa.getSortType(k);
									String str = sa.getSnapshotString(k, typeName, rating, confidence);
									double ord = sa.getSnapshotOrdinal(k, typeName, rating, confidence);
									Object obj = Ordering.convert(str, sortType, collator);
									si.setValue(k, obj, str, ord);
								}
							}
							while (!sa.nextPosition(assetID));
						}

						sa.deleteLists(assetID);
					}
					catch (NoSuchFieldException e)
					{
					}
				}
				// The SortList is kept on the item so the merge loop below can step through it
				// with getOrderedItem and nextOrderedItem.
				ati.saveSortlist(sl);
				ati = ati.getNext();
			}

			// Distinct mode is sized by rows visited, otherwise by the sum of the items' sort
			// counts.
			AssetSortList asl = new AssetSortList(distinctOnly ? distinctAssetCount : CountSortItems(), sa.getCount());
			for (int i = 0; i < sa.getCount(); ++i)
			{
				asl.setColumnInfo(i, sa.getAttributeName(i));
			}

			int rowIndex = 0;
			HashMap distinctMap = new HashMap();
			// K-way merge: each round takes the smallest current head across all items and
			// advances only that item. Only a strictly smaller head replaces the best, so ties go
			// to the item met first. With heads A=2, B=1, C=1, B wins and C waits. The loop ends
			// when every item is exhausted.
			while (true)
			{
				AssetTypeItem bestItem = null;
				SortItem best = null;
				ati = first;
				while (ati != null)
				{
					SortItem si = ati.getOrderedItem();
					if (si != null)
					{
						if (bestItem == null)
						{
							bestItem = ati;
							best = si;
						}
						else
						{
							int rval = best.compareTo(si, sa);
							if (rval > 0)
							{
								bestItem = ati;
								best = si;
							}
						}
					}
					ati = ati.getNext();
				}
				if (bestItem == null)
					break;
				bestItem.nextOrderedItem();
				String thisAsset = best.getAssetID();
				// With distinctOnly, an asset ID already written is skipped; every written ID is
				// recorded in the map.
				if (!distinctOnly || distinctMap.get(thisAsset) == null)
				{
					asl.setRowInfo(rowIndex, bestItem.getName(), thisAsset, bestItem.getConfidence(thisAsset), bestItem.getRating(thisAsset));
					for (int i = 0; i < sa.getCount(); ++i)
					{
						asl.setRowColumn(rowIndex, i, best.getString(i));
					}
					rowIndex++;
					distinctMap.put(thisAsset, thisAsset);
				}
			}
			// Drops the saved sort lists so items do not carry merge state into later calls.
			AssetTypeItem iptr = first;
			while (iptr != null)
			{
				iptr.saveSortlist(null);
				iptr = iptr.getNext();
			}

			return asl;
		}
	}

	/**
	 * For each searchable type, rows with the same asset ID and attribute ID are gathered into one
	 * value list. If the attribute has an ordering, the list is sorted (descending when the
	 * ordering is 2). It is then registered on the ICS as prefix:assetid:var. A group ends at the
	 * first row with a different pair, so equal pairs must be adjacent to land in one list.
	 */
	public void mergeMultipleByAsset(ICS ics, String site, IList attributes,
					AttrDescription attrHash, String listNamePrefix, Collator collator, IAssetTypeManager atm, boolean immediateOnly)
		throws AssetException, NoSuchFieldException
	{
		AssetTypeItem ati = first;
		while (ati != null)
		{
			IAssetManager amgr = atm.locateAssetManager(ati.getName());

			if ((amgr != null) && (amgr instanceof ISearchableAssetManager))
			{
				ISearchableAssetManager sam = (ISearchableAssetManager)amgr;
				IList resultSet;
				try
				{
					resultSet = sam.lookupMultipleAttributeValuesByAsset(site, ati.getBestAssetList(ics), ati.getBestSearchState(ics), attributes, immediateOnly).getResults();
					if (resultSet.hasData())
					{
						int k = 0;
						while (resultSet.moveToRow(3, k + 1))
						{
							String prodID, attrID, value, ordinal;
							prodID = resultSet.getValue(ASSETID);
							attrID = resultSet.getValue(ATTRID);
							value = resultSet.getValue(VALUE);
							ordinal = resultSet.getValue(ORDINAL);
							++k;
							ValueOrdinalList newvl = new ValueOrdinalList();
							newvl.append(value, ordinal);
							// On a break, k still points at the first row of the next group, so
							// the outer loop reads that row again as a new group.
							while (resultSet.moveToRow(3, k + 1))
							{
								String newProdID = resultSet.getValue(ASSETID);
								String newAttrID = resultSet.getValue(ATTRID);
								if (!newProdID.equals(prodID) || !newAttrID.equals(attrID))
									break;
								value = resultSet.getValue(VALUE);
								ordinal = resultSet.getValue(ORDINAL);
								newvl.append(value, ordinal);
								++k;
							}
							IList rlist;
							int orderType = attrHash.getOrdering(attrID);
							if (orderType != 0)
							{
								ValueSortList vsl = new ValueSortList(newvl, orderType != 2,
										attrHash.getType(attrID), collator);
								int l = 0;
								SingleStringList ssl = new SingleStringList(vsl.getCount(), VALUE);
								// Copies the sorted values in order until getCurrentString returns
								// null.
								while (true)
								{
									String x = vsl.getCurrentString();
									if (x == null)
										break;
									vsl.nextObject();
									ssl.setRow(l, x);
									++l;
								}
								rlist = ssl;
							}
							else
							{
								rlist = newvl;
							}
							ics.RegisterList(listNamePrefix + ":" + prodID + ":" + attrHash.getVar(attrID),
									rlist);
						}
					}
				}
				catch (NoSuchFieldException e)
				{
				}
			}
			ati = ati.getNext();
		}
	}

	/**
	 * Orders by attribute ID numerically first. Equal IDs fall back to Ordering.compare using the
	 * attribute's type, ascending unless its ordering is 2.
	 */
	private static int doCompare(Object best, Object obj, double bestOrdinal, double ordinal, long bestID, long attrID, AttrDescription attrHash, String attrString)
	{
		if (bestID != attrID)
		{
			if (bestID < attrID)
				return -1;
			return 1;
		}
		return Ordering.compare(best, bestOrdinal, obj, ordinal, attrHash.getType(attrString), attrHash.getOrdering(attrString)!=2);
	}

	/**
	 * Each searchable type's multi-attribute results become an AttrValueSortList saved on the
	 * item. The lists are merged into one sequence ordered by attribute ID and then value.
	 * Consecutive rows with the same ID are then grouped and registered on the ICS as prefix:var.
	 */
	public void mergeMultiple(ICS ics, String site, IList attributes, AttrDescription attrHash, String listNamePrefix, Collator collator, IAssetTypeManager atm, boolean immediateOnly) throws AssetException,
			NoSuchFieldException
	{
		AssetTypeItem ati;
		ati = first;
		boolean needSort = true;
		IList firstResultSet = null;
		AssetTypeItem firstATI = null;
		while (ati != null)
		{
			IAssetManager amgr = atm.locateAssetManager(ati.getName());

			if ((amgr != null) && (amgr instanceof ISearchableAssetManager))
			{
				ISearchableAssetManager sam = (ISearchableAssetManager)amgr;
				IList resultSet;
				try
				{
					resultSet = sam.lookupMultipleAttributeValues(site, ati.getBestAssetList(ics), ati.getBestSearchState(ics), attributes, immediateOnly).getResults();
					if (resultSet.hasData())
					{
						if (needSort == false)
						{
							if (firstResultSet != null)
							{
								AttrValueSortList vsl = new AttrValueSortList(firstResultSet, attrHash, collator);
								firstATI.saveSortValueList(vsl);
								needSort = true;
								firstResultSet = null;
								firstATI = null;
							}
							else
							{
								firstResultSet = resultSet;
								firstATI = ati;
							}
						}
						else
						{
							AttrValueSortList vsl = new AttrValueSortList(resultSet, attrHash, collator);
							ati.saveSortValueList(vsl);
						}
					}
				}
				catch (NoSuchFieldException e)
				{
				}
			}
			ati = ati.getNext();
		}

		IList rlist;
		if (!needSort)
		{
			if (firstResultSet != null)
				rlist = firstResultSet;
			else
				rlist = new AttrValueOrdinalList();
		}
		else
		{
			AttrValueOrdinalList vl = new AttrValueOrdinalList();
			while (true)
			{
				AssetTypeItem bestItem = null;
				Object best = null;
				String bestString = null;
				double bestOrdinal = 0;
				String bestOrdinalString = null;
				// -1 in getSortValueAssetID marks an exhausted item, so bestID starts from the
				// same sentinel.
				long bestID = -1;
				String bestIDString = null;

				ati = first;
				while (ati != null)
				{
					long attrid = ati.getSortValueAssetID();
					if (attrid != -1)
					{
						String attridString = ati.getSortValueAssetIDString();
						Object obj = ati.getSortValueObject();
						String str = ati.getSortValueString();
						double ord = ati.getSortValueOrdinal();
						String ordString = ati.getSortValueOrdinalString();
						if (bestItem == null)
						{
							bestItem = ati;
							best = obj;
							bestString = str;
							bestOrdinal = ord;
							bestOrdinalString = ordString;
							bestID = attrid;
							bestIDString = attridString;
						}
						else
						{
							// An item whose head equals the current best is advanced at once, so
							// equal values held by several types are written only once.
							int rval = doCompare(best, obj, bestOrdinal, ord, bestID, attrid, attrHash, attridString);
							if (rval == 0)
							{
								ati.nextSortValue();
							}
							else if (rval > 0)
							{
								bestItem = ati;
								best = obj;
								bestString = str;
								bestOrdinal = ord;
								bestOrdinalString = ordString;
								bestID = attrid;
								bestIDString = attridString;
							}
						}
					}
					ati = ati.getNext();
				}
				if (bestItem != null)
				{
					bestItem.nextSortValue();
					vl.append(bestIDString, bestString, bestOrdinalString);
				}
				else
					break;
			}
			rlist = vl;
		}
		// Clears every saved value list before the grouping pass, which reads only rlist.
		AssetTypeItem iptr = first;
		while (iptr != null)
		{
			iptr.saveSortValueList(null);
			iptr = iptr.getNext();
		}

		try
		{
			int k = 0;
			// Groups consecutive rows that share an attribute ID; a different ID ends the group
			// and starts the next without skipping a row.
			while (rlist.moveToRow(3, k + 1))
			{
				ValueList newvl = new ValueList();
				String attrID, value;
				attrID = rlist.getValue(ASSETID);
				value = rlist.getValue(VALUE);
				newvl.append(value);
				++k;
				while (rlist.moveToRow(3, k + 1))
				{
					String nextAttrID = rlist.getValue(ASSETID);
					if (nextAttrID.compareTo(attrID) != 0)
						break;
					value = rlist.getValue(VALUE);
					newvl.append(value);
					++k;
				}
				ics.RegisterList(listNamePrefix + ":" + attrHash.getVar(attrID), newvl);
			}
		}
		catch (NoSuchFieldException e)
		{
		}
	}

	/**
	 * Merges one attribute's values across searchable types. With dosort false and one
	 * contributing type, that type's rows are returned as they are. A second type with data turns
	 * on the merge, which includes both saved lists. With dosort true every type is merged. No
	 * type with data yields an empty ValueList.
	 */
	public IList mergeValues(ICS ics, String site, IAssetTypeManager atm, String attributeTypeName, String attributeID, boolean dosort, boolean ascending, int columnType, Collator collator, boolean immediateOnly)
			throws AssetException
	{
		AssetTypeItem ati = first;
		boolean needSort = dosort;
		IList firstResultSet = null;
		AssetTypeItem firstATI = null;
		IList rlist;
		while (ati != null)
		{
			IAssetManager amgr = atm.locateAssetManager(ati.getName());

			if ((amgr != null) && (amgr instanceof ISearchableAssetManager))
			{
				ISearchableAssetManager sam = (ISearchableAssetManager)amgr;
				IList resultSet;
				try
				{
					resultSet = sam.lookupAttributeValues(site, ati.getBestAssetList(ics), ati.getBestSearchState(ics), attributeTypeName, attributeID, immediateOnly).getResults();
					if (resultSet.hasData())
					{
						if (needSort == false)
						{
							if (firstResultSet != null)
							{
								ValueSortList vsl = new ValueSortList(resultSet, ascending, columnType, collator);
								ati.saveSortValueList(vsl);
								needSort = true;
								firstResultSet = null;
							}
							else
							{
								firstResultSet = resultSet;
								firstATI = ati;
								ValueSortList vsl = new ValueSortList(firstResultSet, ascending, columnType, collator);
								firstATI.saveSortValueList(vsl);
							}
						}
						else
						{
							ValueSortList vsl = new ValueSortList(resultSet, ascending, columnType, collator);
							ati.saveSortValueList(vsl);
						}
					}
					else
					{
						// While merging, a type with no values has its saved list cleared so
						// nothing stale takes part.
						if (needSort)
						{
							ati.saveSortValueList(null);
						}
					}
				}
				catch (NoSuchFieldException e)
				{
				}
			}
			ati = ati.getNext();
		}

		if (!needSort)
		{
			if (firstResultSet != null)
			{
				// The saved list is cleared before the unsorted result is returned.
				firstATI.saveSortValueList(null);
				return firstResultSet;
			}
			else
				return new ValueList();
		}
		else
		{
			ValueList vl = new ValueList();
			while (true)
			{
				AssetTypeItem bestItem = null;
				Object best = null;
				String bestString = null;
				double bestOrdinal = 0;
				String bestOrdinalString = null;

				ati = first;
				while (ati != null)
				{
					Object obj = ati.getSortValueObject();
					if (obj != null)
					{
						String str = ati.getSortValueString();
						double ord = ati.getSortValueOrdinal();
						String ordString = ati.getSortValueOrdinalString();
						if (bestItem == null)
						{
							bestItem = ati;
							best = obj;
							bestString = str;
							bestOrdinal = ord;
							bestOrdinalString = ordString;
						}
						else
						{
							// Equal values in another type are skipped by advancing that type, so
							// a value shared by several types appears once.
							int rval = Ordering.compare(best, bestOrdinal, obj, ord, columnType, ascending);
							if (rval == 0)
							{
								ati.nextSortValue();
							}
							else if (rval > 0)
							{
								bestItem = ati;
								best = obj;
								bestString = str;
								bestOrdinal = ord;
								bestOrdinalString = ordString;
							}
						}
					}
					ati = ati.getNext();
				}
				if (bestItem != null)
				{
					bestItem.nextSortValue();
					vl.append(bestString);
				}
				else
					break;
			}
			rlist = vl;
		}
		AssetTypeItem iptr = first;
		while (iptr != null)
		{
			iptr.saveSortValueList(null);
			iptr = iptr.getNext();
		}
		return rlist;
	}

	/**
	 * Gathers each usable type's asset list into a hash keyed by type name and sends it to the
	 * commerce context as one typed list with an assettype column. Each returned rating is stored
	 * on the matching item. Rows naming a type not in the table are ignored. A missing column or a
	 * non-numeric rating is rethrown unchecked.
	 */
	public void establishRatings(ICS ics, String site, ICommerceContext commerceContext, IAssetTypeManager atm, int defaultRating, Map<String, StringBuilder> reasons) throws AssetException
	{
		IQueryListHash qh = TypedQueryListFactory.makeQueryListHash();
		AssetTypeItem ati = first;
		while (ati != null)
		{
			ISearchableAssetManager sam = GetSearchableAssetManager(atm, ati);
			// Passing false means a non-searchable type with a ready list and no search state is
			// included.
			IQueryList resultSet = GetAssetList(ics, site, ati, sam, false);
			if (resultSet == null)
			{
				ati = ati.getNext();
				continue;
			}

			qh.add(ati.getName(), resultSet);

			ati = ati.getNext();
		}

		ITypedQueryList tql = TypedQueryListFactory.makeTyped(ASSETTYPE, qh);
		try
		{
			ITypedQueryList xList = commerceContext.getRatings(tql, defaultRating, reasons);

			IList x = xList.getQueryList().getResults();
			int k = 0;
			while (x.moveToRow(3, k + 1))
			{
				String assetType = x.getValue(ASSETTYPE);
				String assetID = x.getValue(ASSETID);
				String rating = x.getValue(RATING);
				ati = locateItem(assetType);
				if (ati != null)
				{
					ati.setRating(assetID, Integer.parseInt(rating));
				}
				k++;
			}
		}
		catch (NumberFormatException e)
		{
			throw new RuntimeException(e);
		}
		catch (NoSuchFieldException e)
		{
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Brings each type's list up to date, then lets the item log its dependencies. Non-searchable
	 * types are skipped if they have a search state or no list. The manager passed on may be null
	 * or non-searchable.
	 */
	public void logDependencies(ICS ics, String site, int depType, IAssetTypeManager atm)
			throws AssetException
	{
		AssetTypeItem ati = first;
		while (ati != null)
		{
			IAssetManager am = atm.locateAssetManager(ati.getName());

			boolean isSearchable = (am == null) ? false : am instanceof ISearchableAssetManager;

			IQueryList resultSet = ati.getList(ics);
			ISearchState searchState = ati.getSearchState();
			ISearchableAssetManager sam;
			if (isSearchable == false)
			{
				if ((searchState != null) || (resultSet == null))
				{
					ati = ati.getNext();
					continue;
				}
				sam = null;
			}
			else
			{
				// True exactly when a search state is present; the search is then resolved into a
				// list and stored on the item.
				if (((resultSet == null) || (resultSet != null && searchState != null)) && (searchState != null))
				{
					sam = (ISearchableAssetManager) am;
					try
					{
						resultSet = sam.getAssetList(site, resultSet, searchState);
						ati.setList(resultSet);
					}
					catch (NoSuchFieldException e)
					{
					}
				}
			}

			ati.logDependencies(ics, depType, am);

			ati = ati.getNext();
		}
	}

	/**
	 * Same flow as the other overload, except that immediateOnly is passed to both the list lookup
	 * and the item's dependency logging.
	 */
	public void logDependencies(ICS ics, String site, int depType, IAssetTypeManager atm, boolean immediateOnly)
			throws AssetException
	{
		AssetTypeItem ati = first;
		while (ati != null)
		{
			IAssetManager am = atm.locateAssetManager(ati.getName());

			boolean isSearchable = (am == null) ? false : am instanceof ISearchableAssetManager;

			IQueryList resultSet = ati.getList(ics);
			ISearchState searchState = ati.getSearchState();

			if (isSearchable == false)
			{
				if ((searchState != null) || (resultSet == null))
				{
					ati = ati.getNext();
					continue;
				}
				ISearchableAssetManager sam = null;
			}
			else
			{
				if (((resultSet == null) || (resultSet != null && searchState != null)) && (searchState != null))
				{
					ISearchableAssetManager sam = (ISearchableAssetManager) am;
					try
					{
						resultSet = sam.getAssetList(site, resultSet, searchState, immediateOnly);
						ati.setList(resultSet);
					}
					catch (NoSuchFieldException e)
					{
					}
				}
			}

			ati.logDependencies(ics, depType, am, immediateOnly);

			ati = ati.getNext();
		}
	}
}
