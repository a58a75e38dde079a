/*
 * Turns a search state into one SQL query of matching asset ids, then uses that query for asset
 * lists, counts and attribute-value lookups. calculateAssetQuery is the core. A state with no
 * group constraints goes to the attribute matcher, and one with no attribute constraints goes to
 * the group manager. A mixed state asks both, recurses into nested states, and joins the pieces by
 * intersection (state type 0) or union (state type 1). Each result carries a status: 0 matches
 * nothing, 1 places no restriction, and 2 holds a query with its cache keys, which the public
 * methods turn into lists or counts.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.NestedSubQuery;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.common.UnionQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.AssetListResult;
import com.zalralix.gator.interfaces.IConstraint;
import com.zalralix.gator.interfaces.IConstraintIterator;
import com.zalralix.gator.interfaces.IFlexGroupManager;
import com.zalralix.gator.interfaces.INestedConstraint;
import com.zalralix.gator.interfaces.ISearchState;

import java.util.ArrayList;

public class SQLConstraintMatcher {
    protected ICS ics;

    /**
     * Handles attribute constraints, lookups with a null state, and the value lookups that take an
     * executed query.
     */
    protected AttributeValue attrValue;

    /**
     * May be null; every group lookup then yields a status 0 result.
     */
    protected IFlexGroupManager flexGroupManager;

    protected String assetType;

    private final static String ASSETID = "assetid";

    private final static String ATTRID = "attrid";

    private final static String VALUE = "value";

    private final static String ORDINAL = "ordinal";

    /**
     * Constraint types counted as group constraints; a state holding none of them is pure
     * attribute.
     */
    protected final static int[] groupTypes = {5, 6};

    /**
     * Constraint types counted as attribute constraints; a state holding none of them is pure
     * group.
     */
    protected final static int[] attributeTypes = {0, 4, 2};

    /**
     * The group and attribute types plus 3, the nested constraint; a nested state holding any
     * other type is skipped in calculateAssetQuery.
     */
    protected final static int[] allTypes = {3, 5, 6, 0, 4, 2};

    public SQLConstraintMatcher(ICS ics, AttributeValue attrValue, IFlexGroupManager flexGroupManager, String assetType) {
        this.ics = ics;
        this.attrValue = attrValue;
        this.flexGroupManager = flexGroupManager;
        this.assetType = assetType;
    }

    /**
     * True when the state holds no group constraint type, whatever else it holds, so a state with
     * neither kind also counts as pure attribute.
     */
    protected static boolean isPureAttribute(ISearchState ss) {
        return !ss.hasMatchingConstraintTypes(groupTypes);
    }

    protected static boolean isPureGroup(ISearchState ss) {
        return !ss.hasMatchingConstraintTypes(attributeTypes);
    }

    /**
     * True when the state holds any constraint type outside allTypes.
     */
    protected static boolean hasUnhandledTypes(ISearchState ss) {
        return ss.hasNonMatchingConstraintTypes(allTypes);
    }

    /**
     * Takes parallel lists in which cache key i belongs to query i, so both must have the same
     * length. The result is one intersecting NestedSubQuery whose cache keys merge all the inputs.
     */
    protected static AssetListResult constructIntersection(ArrayList queries, ArrayList cacheKeys)
                            throws NoSuchFieldException {
        // Intersecting nothing restricts nothing, so an empty list gives status 1.
        if (queries.size() == 0) {
            return new AssetListResult(1);
        }
        // A single query is returned as is, with no subquery wrapper.
        if (queries.size() == 1) {
            return new AssetListResult((IQuery)queries.get(0), (ICacheKeys)cacheKeys.get(0));
        }
        NestedSubQuery iq = new NestedSubQuery();
        ICacheKeys mergeKeys = QueryListFactory.makeCacheKey();
        for (int i=0;i<queries.size();i++) {
            IQuery query = (IQuery)queries.get(i);
            ICacheKeys ck = (ICacheKeys)cacheKeys.get(i);
            iq.addQuery(query);
            mergeKeys.merge(ck);
        }
        return new AssetListResult(iq, mergeKeys);
    }

    /**
     * Works like constructIntersection but joins the queries with a UnionQuery.
     */
    protected static AssetListResult constructUnion(ArrayList queries, ArrayList cacheKeys)
                            throws NoSuchFieldException {
        // A union of nothing matches nothing, so an empty list gives status 0.
        if (queries.size() == 0) {
            return new AssetListResult(0);
        }
        if (queries.size() == 1) {
            return new AssetListResult((IQuery)queries.get(0), (ICacheKeys)cacheKeys.get(0));
        }
        UnionQuery uq = new UnionQuery();
        ICacheKeys mergeKeys = QueryListFactory.makeCacheKey();
        for (int i=0;i<queries.size();i++) {
            IQuery query = (IQuery)queries.get(i);
            ICacheKeys ck = (ICacheKeys)cacheKeys.get(i);
            uq.addQuery(query);
            mergeKeys.merge(ck);
        }
        return new AssetListResult(uq, mergeKeys);
    }

    /**
     * Builds the status-tagged result for a search state, recursing through nested states; a null
     * state is handled as pure attribute.
     */
    protected AssetListResult calculateAssetQuery(String site, ISearchState ss) throws AssetException {
        if (ss == null || isPureAttribute(ss)) {
            return attrValue.getMatchingAssetList(site, ss);
        }
        
        // The check above has already caught states with no group types, so this branch only sees
        // states that have group constraints and no attribute ones.
        if (isPureGroup(ss)) {
            return (flexGroupManager == null ? new AssetListResult(0) : flexGroupManager.getMatchingAssetList(site, ss, assetType));
        }

        try {
            // Mixed state: the group manager and the attribute matcher each receive the whole
            // state, and nested constraints are then evaluated here one by one by recursion.
            int ssType = ss.getType();
            switch (ssType) {
                // Intersection: a part with status 0 empties the whole result and returns at once,
                // parts with status 1 are left out, and status 2 parts are collected. Example:
                // group status 2, attributes status 1 and one nested state with status 2 give two
                // queries, joined by one NestedSubQuery.
                case 0: {
                    AssetListResult groupQuery = (flexGroupManager == null ? new AssetListResult(0) : flexGroupManager.getMatchingAssetList(site, ss, assetType));
                    if (groupQuery.getStatus() == 0) {
                        return groupQuery;
                    }
                    AssetListResult attributeQuery = attrValue.getMatchingAssetList(site, ss);
                    if (attributeQuery.getStatus() == 0) {
                        return attributeQuery;
                    }
                    ArrayList intersectionQueries = new ArrayList();
                    ArrayList intersectionCacheKeys = new ArrayList();
                    // Status 0 has already returned, so the part is kept unless it places no
                    // restriction.
                    if (groupQuery.getStatus() != 1) {
                       intersectionQueries.add(groupQuery.getQueryResult());
                       intersectionCacheKeys.add(groupQuery.getQueryCacheKeys());
                    }
                    if (attributeQuery.getStatus() != 1) {
                       intersectionQueries.add(attributeQuery.getQueryResult());
                       intersectionCacheKeys.add(attributeQuery.getQueryCacheKeys());
                    }
                    // Reset so the walk starts at the first constraint, whatever position the
                    // iterator was left at.
                    IConstraintIterator itr = ss.getConstraints();
                    itr.reset();
                    while (true) {
                        IConstraint attrValuePair = itr.getNext();
                        if (attrValuePair == null) {
                            break;
                        }
                        int constraintType = attrValuePair.getConstraintType();
                        // Only nested constraints (type 3) are handled here; group and attribute
                        // constraints were covered by the two calls on the whole state.
                        switch (constraintType) {
                            case 3: {
                                ISearchState nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
                                // Nested states holding types outside allTypes are skipped and add
                                // no part to the result.
                                if (hasUnhandledTypes(nestedConstraint)) {
                                    continue;
                                }
                                AssetListResult tmpList = calculateAssetQuery(site, nestedConstraint);
                                // Any status other than 0, 1 or 2 sets the error number and aborts
                                // the whole search.
                                switch (tmpList.getStatus()) {
                                    case 0:
                                        return tmpList;
                                    case 1:
                                        continue;
                                    case 2:
                                        intersectionQueries.add(tmpList.getQueryResult());
                                        intersectionCacheKeys.add(tmpList.getQueryCacheKeys());
                                        continue;
                                    default:
                                        ics.SetErrno(-13050);
                                        throw new AssetException("Unrecognized result type!");
                                }
                            }
                        }
                    }
                    return constructIntersection(intersectionQueries, intersectionCacheKeys);
                }
                // Union mirrors the intersection case. Status 1 from any part returns at once
                // because nothing can narrow it. Status 0 parts are left out, and status 2 parts
                // become members of one UnionQuery.
                case 1: {
                    AssetListResult groupQuery = (flexGroupManager == null ? new AssetListResult(0) : flexGroupManager.getMatchingAssetList(site, ss, assetType));
                    if (groupQuery.getStatus() == 1) {
                        return groupQuery;
                    }
                    AssetListResult attributeQuery = attrValue.getMatchingAssetList(site, ss);
                    if (attributeQuery.getStatus() == 1) {
                        return attributeQuery;
                    }
                    ArrayList unionQueries = new ArrayList();
                    ArrayList unionCacheKeys = new ArrayList();
                    if (groupQuery.getStatus() != 0) {
                       unionQueries.add(groupQuery.getQueryResult());
                       unionCacheKeys.add(groupQuery.getQueryCacheKeys());
                    }
                    if (attributeQuery.getStatus() != 0) {
                       unionQueries.add(attributeQuery.getQueryResult());
                       unionCacheKeys.add(attributeQuery.getQueryCacheKeys());
                    }
                    IConstraintIterator itr = ss.getConstraints();
                    itr.reset();
                    while (true) {
                        IConstraint attrValuePair = itr.getNext();
                        if (attrValuePair == null) {
                            break;
                        }
                        int constraintType = attrValuePair.getConstraintType();
                        switch (constraintType) {
                            case 3:
                                ISearchState nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
                                if (hasUnhandledTypes(nestedConstraint)) {
                                    continue;
                                }
                                AssetListResult tmpList = calculateAssetQuery(site, nestedConstraint);
                                switch (tmpList.getStatus()) {
                                    case 0:
                                        continue;
                                    case 1:
                                        return tmpList;
                                    case 2:
                                        unionQueries.add(tmpList.getQueryResult());
                                        unionCacheKeys.add(tmpList.getQueryCacheKeys());
                                        continue;
                                    default:
                                        ics.SetErrno(-13050);
                                        throw new AssetException("Unrecognized result type!");
                                }
                        }
                    }
                    AssetListResult result = constructUnion(unionQueries, unionCacheKeys);
                    return result;
                }
                default:
                    ics.SetErrno(-13050);
                    throw new AssetException("Unknown searchstate type: " + Integer.toString(ssType));
            }
        }
        catch (NoSuchFieldException e) {
            ics.SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }
    }

    /**
     * Runs the combined query ordered by assetid ascending. Status 0 gives a fixed one-column
     * assetid list without running a query, and status 1 gives null instead of a list.
     */
    public IQueryList getMatchingAssetList(String site, ISearchState ss) throws AssetException {
        AssetListResult aResult = calculateAssetQuery(site, ss);
        switch (aResult.getStatus()) {
            case 0:
                return QueryListFactory.makeList(new SingleStringList(0, ASSETID));
            case 1:
                return null;
            case 2:
                return QueryListFactory.makeQuery(ics, aResult.getQueryResult(), "ORDER BY assetid ASC",
                                                  aResult.getQueryCacheKeys(), null);
        }
        // Reached only for a status outside 0, 1 and 2.
        throw new AssetException("Unexpected AssetResultListType!");
    }

    /**
     * Pure attribute states are counted by the attribute matcher directly. Otherwise the combined
     * query is run and its rows are counted, and status 1 is reported as -1 rather than as a
     * count.
     */
    public int countMatchingAssetList(String site, ISearchState ss) throws AssetException {
        if (ss == null || isPureAttribute(ss)) {
            return this.attrValue.CountMatchedProductList(site, ss);
        }
        AssetListResult aResult = calculateAssetQuery(site, ss);
        switch (aResult.getStatus()) {
            case 0:
                return 0;
            case 1:
                return -1;
            case 2:
                return QueryListFactory.makeQuery(ics, aResult.getQueryResult(), null, aResult.getQueryCacheKeys(), null).getResultCount();
        }
        throw new AssetException("Unexpected AssetResultListType!");
    }

    /**
     * Status 0 gives a fixed list with the columns attrid and value. Status 1 falls back to the
     * attribute matcher with a null state, as when no search state is given. Status 2 hands the
     * executed query to lookupMultipleValues.
     */
    public IQueryList getMatchingMultipleValues(String site, ISearchState ss, IList attrList, boolean immediateOnly) throws AssetException, NoSuchFieldException {
        if (ss == null || isPureAttribute(ss)) {
            return this.attrValue.GetMatchedMultipleValues(site, ss, attrList, immediateOnly);
        }
        AssetListResult aResult = calculateAssetQuery(site, ss);
        switch (aResult.getStatus()) {
            case 0:
                return QueryListFactory.makeList(new DoubleStringList(0, ATTRID, VALUE));
            case 1:
                return this.attrValue.GetMatchedMultipleValues(site, null, attrList, immediateOnly);
            case 2:
                return this.attrValue.lookupMultipleValues(QueryListFactory.makeQuery(ics, aResult.getQueryResult(), null, aResult.getQueryCacheKeys(), null), attrList, immediateOnly);
        }
        throw new AssetException("Unexpected AssetResultListType!");
    }

    /**
     * Handles status the same way as getMatchingMultipleValues but per asset; status 0 yields a
     * fixed list with the columns assetid, attrid and value.
     */
    public IQueryList getMatchingMultipleValuesByAsset(String site, ISearchState ss,
                                                       IList attrList, boolean immediateOnly)
                                                       throws AssetException, NoSuchFieldException {
        if (ss == null || isPureAttribute(ss)) {
            return this.attrValue.GetMatchedMultipleValuesByAsset(site, ss, attrList, immediateOnly);
        }
        AssetListResult aResult = calculateAssetQuery(site, ss);
        switch (aResult.getStatus()) {
            case 0:
                return QueryListFactory.makeList(new TripleStringList(0, ASSETID, ATTRID, VALUE));
            case 1:
                return this.attrValue.GetMatchedMultipleValuesByAsset(site, null, attrList, immediateOnly);
            case 2:
                return this.attrValue.lookupMultipleValuesByAsset(QueryListFactory.makeQuery(ics, aResult.getQueryResult(), null,
                                      aResult.getQueryCacheKeys(), null), attrList, immediateOnly);
        }
        throw new AssetException("Unexpected AssetResultListType!");
    }

    /**
     * Same pattern for one attribute's values per asset; status 0 gives a fixed list with the
     * columns assetid and value.
     */
    public IQueryList getMatchingAttributeValuesByAsset(String site, ISearchState ss,
                                                        String attributeAssetID, boolean immediateOnly)
                                                        throws AssetException, NoSuchFieldException {
        if (ss == null || isPureAttribute(ss)) {
            return this.attrValue.lookupAttributeValuesByAsset(site, ss, attributeAssetID, immediateOnly);
        }
        AssetListResult aResult = calculateAssetQuery(site, ss);
        switch (aResult.getStatus()) {
            case 0:
                return QueryListFactory.makeList(new DoubleStringList(0, ASSETID, VALUE));
            case 1:
                return this.attrValue.lookupAttributeValuesByAsset(site, null, attributeAssetID, immediateOnly);
            case 2:
                return this.attrValue.lookupAttributeValuesByAsset(QueryListFactory.makeQuery(ics, aResult.getQueryResult(), null,
                                      aResult.getQueryCacheKeys(), null), attributeAssetID, immediateOnly);
        }
        throw new AssetException("Unexpected AssetResultListType!");
    }

    /**
     * Same pattern for one attribute's values; status 0 gives a fixed list with the columns value
     * and ordinal.
     */
    public IQueryList getMatchingAttributeValues(String site, ISearchState ss,
                                                 String attributeAssetID, boolean immediateOnly)
                                                 throws AssetException, NoSuchFieldException {
        if (ss == null || isPureAttribute(ss)) {
            return this.attrValue.GetMatchedValues(site, ss, attributeAssetID, immediateOnly);
        }
        AssetListResult aResult = calculateAssetQuery(site, ss);
        switch (aResult.getStatus()) {
            case 0:
                return QueryListFactory.makeList(new DoubleStringList(0, VALUE, ORDINAL));
            case 1:
                return this.attrValue.GetMatchedValues(site, null, attributeAssetID, immediateOnly);
            case 2:
                return this.attrValue.lookupAttributeValue(QueryListFactory.makeQuery(ics, aResult.getQueryResult(), null,
                                      aResult.getQueryCacheKeys(), null), attributeAssetID, immediateOnly);
        }
        throw new AssetException("Unexpected AssetResultListType!");
    }

    /**
     * Counting form of getMatchingAttributeValues: status 0 counts as 0, status 1 counts with a
     * null state, and status 2 counts over the executed query.
     */
    public int countMatchingAttributeValues(String site, ISearchState ss, String attributeAssetID,
                                            boolean immediateOnly) throws AssetException, NoSuchFieldException {
        if (ss == null || isPureAttribute(ss)) {
            return this.attrValue.CountMatchedValues(site, ss, attributeAssetID, immediateOnly);
        }
        AssetListResult aResult = calculateAssetQuery(site, ss);
        switch (aResult.getStatus()) {
            case 0:
                return 0;
            case 1:
                return this.attrValue.CountMatchedValues(site, null, attributeAssetID, immediateOnly);
            case 2:
                return this.attrValue.countAttributeValue(QueryListFactory.makeQuery(ics, aResult.getQueryResult(), null,
                                  aResult.getQueryCacheKeys(), null), attributeAssetID, immediateOnly);
        }
        throw new AssetException("Unexpected AssetResultListType!");
    }
}
