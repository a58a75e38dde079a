package com.zalralix.gator.recaccumulator;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.common.ConfidenceTypedAssetList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A structure for collecting recommendations from multiple sources.
 */
public class RecommendationAccumulator
{
    /**
     * Maps each source key to its Accumulator. Entries are created on first use by getAccumulator
     * and are never removed.
     */
    private Hashtable accumulators = new Hashtable();

    /** Empty the accumulator for the given source, if it exists. */
    public void clearAccumulator(String sourceKey)
    {
        // Looks the source up directly so that clearing an unknown source does not create an empty
        // accumulator. Clearing empties the recommendations but keeps any dependencies already
        // set.
        Accumulator x = (Accumulator) accumulators.get(sourceKey);
        if (x != null)
            x.clear();
    }

    /** Add a single recommendation to the accumulator for the given source. */
    public void addItemToAccumulator(String sourceKey, String assetType,
                                     String assetID, double confidence)
    {
        Accumulator x = getAccumulator(sourceKey);
        x.addRecommendation(assetType, assetID, confidence);
    }

    /**
     * import data from list.  Must be a recommendation list.
     * Handles lists without confidence column.
     */
    public void addItemsToAccumulator(String sourceKey, ITypedQueryList items)
        throws AssetException, NoSuchFieldException
    {
        Accumulator x = getAccumulator(sourceKey);
        x.addRecommendations(items);
    }

    /** An array of assets that must be populated before list delivery. */
    public void setDependencies(String sourceKey, ITypedQueryList items)
    {
        Accumulator x = getAccumulator(sourceKey);
        x.setDependencies(items);
    }

    /**
     * Creates and registers an accumulator on first use. Adding items to a new source therefore
     * also adds a source with no dependencies, which makes getDependencies return null until they
     * are set.
     */
    private Accumulator getAccumulator(String key)
    {
        Accumulator x = (Accumulator) accumulators.get(key);
        if (x == null)
        {
            x = new Accumulator();
            accumulators.put(key, x);
        }
        return x;
    }

    /**
     * Collapse multiple accumulators into a single list,
     * keeping the highest confidence values for each duplicate.
     * Duplicates are found with a simple linear search through the result array.
     */
    public ITypedQueryList getRecommendations(Map<String,StringBuilder> reasons) 
    {
        // Generate composite table
        List<RecommendedAsset> allRecs = new ArrayList<RecommendedAsset>();
        // Hashtable key order is unspecified, so the order of result rows and of appended reasons
        // follows it rather than insertion order.
        for (Object key : accumulators.keySet()) {
            Accumulator x = (Accumulator) accumulators.get(key);
            for (RecommendedAsset ra : x.getElements()) {
                // A reason is recorded for every source that supplies the asset, before duplicates
                // are collapsed.
                _addReason(ra,key,reasons);
                // indexOf relies on RecommendedAsset.equals, which compares assetID only. The same
                // id under two asset types collapses to the first type seen. The search is linear,
                // so the total cost grows quadratically with the number of items.
                int indx = allRecs.indexOf(ra);
                if (indx >= 0)
                {
                    // Found approximate match.  Keep max confidence value
                    RecommendedAsset existing = (RecommendedAsset) allRecs.get(indx);
                    // existing is a copy, so raising its confidence leaves the source's stored
                    // value as it was.
                    if (ra.getConfidence() > existing.getConfidence())
                        existing.setConfidence(ra.getConfidence());
                } else
                    allRecs.add(new RecommendedAsset(ra.getAssetType(), ra.getAssetID(), ra.getConfidence()));
            }
        }
        // Sized to the number of distinct asset ids, so every row index from 0 to size-1 is
        // filled.
        ConfidenceTypedAssetList tal = new ConfidenceTypedAssetList(allRecs.size());
        int i = 0;
        for (RecommendedAsset x : allRecs)
        {
            tal.setRow(i, x.getAssetType(), x.getAssetID(), x.getConfidence());
            i++;
        }
        return TypedQueryListFactory.makeGlobal("assettype",
                QueryListFactory.makeList(tal));
    } 
    
    /**
     * Does nothing when reasons is null. The map key is assetType + ":" + assetID, so the types
     * "a" and "b" with id "1" get separate entries, "a:1" and "b:1".
     */
    private void _addReason(RecommendedAsset ra, Object key, Map<String,StringBuilder> reasons) {
    	if (reasons != null) {
			String assetid = ra.getAssetType() + ":" + ra.getAssetID();
			StringBuilder sb = reasons.get(assetid);
			if (null == sb) {
				sb = new StringBuilder();
				reasons.put(assetid, sb);
			}
			sb.append("\nPicked up from " + key);
		}
    }
    

    /**
     * Logically merge multiple dependency arrays.  Returns null if one of the
     * dependencies has not been fully calculated.
     */
    public ITypedQueryList getDependencies() throws AssetException
    {
        // See if result is complete.
        Enumeration sourceEnum = accumulators.elements();
        // First pass only checks completeness: one source without dependencies makes the whole
        // result null. With no sources at all, this passes and an empty list is returned.
        while (sourceEnum.hasMoreElements())
        {
            Accumulator x = (Accumulator) sourceEnum.nextElement();
            ITypedQueryList mergeValue = x.getDependencies();
            if (mergeValue == null)
                return null;
        }

        // Create composite table
        ITypedQueryList rval = null;
        sourceEnum = accumulators.elements();
        while (sourceEnum.hasMoreElements())
        {
            Accumulator x = (Accumulator) sourceEnum.nextElement();
            ITypedQueryList mergeValue = x.getDependencies();
            // The first non-null list is used as is; each later one is merged into the running
            // result.
            if (rval == null)
            {
                rval = mergeValue;
                continue;
            }

            // Merge two typed lists.
            rval = rval.merge(mergeValue);
        }

        // Return an empty list if no dependencies were found.
        if (rval == null)
        {
            // Reached only when there are no accumulators. The result is an empty single-column
            // assetid list typed by assettype.
            return TypedQueryListFactory.makeGlobal("assettype", 
            	QueryListFactory.makeList(new SingleStringList(0, "assetid")));
        }
        return rval;
    }

    public class Accumulator
    {
        private List<RecommendedAsset> assets = new ArrayList<RecommendedAsset>();
        private ITypedQueryList dependencies = null;

        public void clear()
        {
            assets.clear();
        }

        public Collection<RecommendedAsset> getElements()
        {
            return assets;
        }

        public void setDependencies(ITypedQueryList ql)
        {
            dependencies = ql;
        }

        /**
         * Deduplicates within one source by assetID alone, keeping the highest confidence and the
         * first asset type seen. Ties keep the existing value.
         */
        public void addRecommendation(
                String assetType,
                String assetID,
                double confidence)
        {
            // See if this already exists in the table
            boolean found = false;
            // No break is needed, because an id is added only when absent, so at most one entry
            // can match.
            for (RecommendedAsset ra : assets)
            {
                if (ra.getAssetID().equals(assetID))
                {
                    // Found match.  Keep higher confidence
                    found = true;
                    if (ra.getConfidence() < confidence)
                        ra.setConfidence(confidence);
                }
            }
            if (!found)
                assets.add(new RecommendedAsset(assetType, assetID, confidence));
        }

        public void addRecommendations(ITypedQueryList querylist)
            throws AssetException, NoSuchFieldException
        {
            // Rows are visited through 1-based indices passed to moveToRow until it returns false.
            IList list = querylist.getQueryList().getResults();
            boolean hasOrdinal = false;
            // The confidence column is detected by exact, case-sensitive name.
            for (int i = 0; i < list.numColumns(); i++)
            {
                if (list.getColumnName(i).compareTo("confidence") == 0)
                {
                    hasOrdinal = true;
                    break;
                }
            }
            for (int i = 0; list.moveToRow(3, i + 1); i++)
            {
                String assetType = list.getValue("assettype");
                String assetID    = list.getValue("assetid");
                double confidence;
                if (hasOrdinal)
                {
                    String ordinalString = list.getValue("confidence");
                    try
                    {
                        confidence = Double.valueOf(ordinalString).doubleValue();
                    } catch (NumberFormatException e)
                    {
                        // An unparsable confidence counts as 0, so it loses to any positive value
                        // for the same id. Without the column, every row gets 1.0.
                        confidence = 0;
                    }
                } else confidence = 1.0;
                addRecommendation(assetType, assetID, confidence);
            }
        }

        /** An array of assets that must be populated before list delivery.  */
        public ITypedQueryList getDependencies()
        {
            return dependencies;
        }
    }
}
