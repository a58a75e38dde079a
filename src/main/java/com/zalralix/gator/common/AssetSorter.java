package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.SimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;

/**
 * External interface for sorting a list of assetids and returning a list of
 * assetids with an accompanying confidence level.
 *
 */
public class AssetSorter {
    
    private long[] idArray;
    private double[] confidenceArray;
    private int[] sortArray = null;
    private int usefulRows;

    // Constants for manual query processing.
    private static final String SELECT_     = "SELECT ";
    private static final String _FROM_      = " FROM ";
    private static final String _WHERE_     = " WHERE ";
    private static final String _AND_       = " AND ";
    private static final String EQUALS      = "=";
    protected static final String EQUALSZERORP = "=0)";
    protected static final String _OR_      = " OR ";
    protected static final String _AND_LP   = " AND (";        
    protected final static String FROM_     = "FROM ";

    // result column names
    private static final String ENTRY = "ENTRY";
    private static final String RELEVANCE = "RELEVANCE";

    /**
     * New AssetSorter. This class takes a ContentServer IList of assetids and
     * relevance values and converts them to java arrays. This then allows for
     * fast processing without running the search again.
     *
     * <p>
     *
     * If site is provided, then only assets that are part of the site will be
     * added to the list.
     *
     * <p>
     *
     * Assets are added to the list only while their confidence is not below
     * the cutoff; the first result below the cutoff ends processing.
     *
     * <p>
     *
     * Note that we do not check each assetid to confirm that the asset
     * itself still exists or get any other information from the assets table.
     * That will be done by the consumer if they so desire.
     *
     */
    public AssetSorter(String site, ICS ics, IList results, double cutoff) 
    throws NoSuchFieldException, AssetException {
        
        // All three arrays are sized for every row, but only the first usefulRows entries are
        // filled. Rows below the cutoff or outside the site leave the tail unused.
        int resultMax = results.numRows();
        idArray = new long[resultMax];
        confidenceArray = new double[resultMax];
        sortArray = new int[resultMax];
        usefulRows = 0;
        
        int i = 0;
        try {
            // 3: absolute row positioning
            while (results.moveToRow(3, i + 1)) {
                String id = results.getValue(ENTRY);
                String rel = results.getValue(RELEVANCE);
                long longID = Long.valueOf(id).longValue();
                double confidence = Double.valueOf(rel).doubleValue();
                
                // The confidence value is used to cut off results that we
                // don't want.  We do this before the site check so that we do
                // not waste resources on results below the cut off.
                if (confidence < cutoff) {
                    // Rows are not sorted at this point. Any row after the first one below the
                    // cutoff is dropped, even if its own relevance is higher.
                    return; // end looking at rest of results
                }
                
                // i must advance before the site check, because the continue below skips the rest
                // of the body. Incrementing later would re-read the same row forever.
                i++;
                
                if (site != null) {
                    long pubID = Long.valueOf(site).longValue();
                    // For id 42 and site 7 the condition is "assetid=42 AND (pubid=7 OR pubid=0)",
                    // so rows with pubid 0 also count as part of the site. One query runs per
                    // result row that passes the cutoff.
                    SimpleQuery sq = new SimpleQuery(false, "AssetPublication",
                        "assetid" + EQUALS + longID +
                        _AND_LP +
                        "pubid" +
                        EQUALS + pubID +
                        _OR_ +
                        "pubid" +
                        EQUALSZERORP);
                    sq.addColumn("assetid", "assetid");
                    IQueryList ql = QueryListFactory.makeQuery(ics, sq, "AssetPublication");
                    IList r = ql.getResults();
                    if (r.numRows() == 0) {
                        // This result is not part of this site - ignore it here.
                        continue;
                    }
                }

                // If we made it here, then the asset is part of this site and
                // we should add it to the list.
                idArray[usefulRows] = longID;
                confidenceArray[usefulRows] = confidence;
                // sortArray starts as the identity mapping. Sorting permutes these indices while
                // idArray and confidenceArray stay in load order.
                sortArray[usefulRows] = usefulRows;
                usefulRows++;
            }
        } catch (NumberFormatException e) {
            // Non-numeric ENTRY, RELEVANCE or site values all end here, with no partial list
            // returned.
            ics.SetErrno(-13050);
            throw new AssetException("Number format error: " + e.getMessage());
        }
    }
    
    // In-place merge sort of the sortArray indices, ascending by id.
    private void Sort(int startIndex, int indexCount) {
        int size1; // Elements in first section
        int size2; // Elements in second section
        int first1 = startIndex;
        int first2;

        if (indexCount <= 1) {
            return;
        }

        // The split rounds the first section down, so indexCount 5 gives sections of 2 and 3.
        first2 = first1 + (indexCount >> 1);
        size1 = first2 - first1;
        size2 = first1 + indexCount - first2;
        Sort(first1, size1);
        Sort(first2, size2);

        while ((size1 != 0) && (size2 != 0)) {
        long left = idArray[sortArray[first1]];
        long right = idArray[sortArray[first2]];
        // Using <= takes the left element on ties, so equal ids keep their original result order.
        if(left <= right) {
            first1++;
            size1--;
        } else {
            // shift section1 over one slot, ripple out over 'array'
            int sortElem = sortArray[first2];
            first2++;
            size2--;
            // The right element is rotated into slot first1 and the remaining left section moves
            // one slot right. No extra buffer is used, at the cost of up to size1 moves per step.
            int maxHere = first1;
            first1++;
            int shiftSize = size1;
            while(0 < shiftSize--) {
                int temp = sortArray[maxHere];
                sortArray[maxHere] = sortElem;
                sortElem = temp;
                maxHere++;
            }
            sortArray[maxHere] = sortElem;
            }
        }
    }
    
    /**
     * Get a sorted IList of the results.
     */
    public IList getSortedList() {
        ConfidenceAssetList cal = new ConfidenceAssetList(usefulRows);
        // The sort runs on every call and orders by asset id, not by confidence. Sorting indices
        // that are already ordered leaves them unchanged.
        Sort(0, usefulRows);
        for(int i = 0; i < usefulRows; i++) {
            int index = sortArray[i];
            cal.setRow(i, Long.toString(idArray[index]), confidenceArray[index]);
        }
        return cal;
    }
}
