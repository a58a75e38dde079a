/*
 * Maintains a side table with one row per owner asset that points to at most two rule manager
 * rulesets, a main one and a discount one, and keeps those rulesets and the row in step. install
 * creates the table and its unique owner index. setRuleset creates, updates or deletes rulesets
 * and then adds, updates or removes the row, while clearRow, deleteOwners and deinstall tear
 * things down. The query methods turn asset IDs, or a prior query, into query lists of ruleset
 * IDs, and buildReferenceQuery goes from referenced assets back to owners. Owner IDs taken from
 * callers pass through toID before being placed in SQL text.
 */
package com.zalralix.gator.promotions;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.common.DoubleStringList;
import com.zalralix.gator.util.Properties;
import com.zalralix.visitor.interfaces.IRuleManager;
import com.zalralix.visitor.interfaces.IRuleSetDef;
import com.zalralix.visitor.interfaces.RuleManagerFactory;
import com.zalralix.visitor.interfaces.RuleSetDefFactory;
import com.zalralix.visitor.interfaces.RulesetMap;

import java.util.Iterator;
import java.util.Map;

public class PromoExtension extends BaseTable
{
    /**
     * Rule manager for this ICS context, used to create, update, read and delete the rulesets
     * whose IDs the table stores.
     */
    protected IRuleManager rulemgr;
    private String assettype;

    // Field names
    private static final String IDField = "id";
    private static final String OwnerIDField = "ownerid";
    private static final String Rulesetid = "rulesetid";
    private static final String DiscRulesetid = "discruleid";

    /**
     * Column type for all three columns, so owner IDs and ruleset IDs are stored as 64-bit
     * integers.
     */
    private static final String ctObjectType = "BIGINT";

    protected static final String ASSETID = "assetid";
    protected static final String RULEID = "ruleid";
    protected static final String SPACE = " ";
    protected static final String DOT = ".";
    protected static final String J = "j";
    protected static final String DELETE_FROM_ = "DELETE FROM ";
    protected static final String _WHERE_ = " WHERE ";
    protected static final String SELECT_ = "SELECT ";
    protected static final String _FROM_ = " FROM ";
    protected static final String EMPTY = "";
    protected static final String EQUALS = "=";
    protected static final String DOT_DiscRulesetid = "." + DiscRulesetid;
    protected static final String DOT_Rulesetid = "." + Rulesetid;
    protected static final String CSOwnerIDField = "cs_ownerid";
    protected static final String DOT_CSOwnerIDField = "." + CSOwnerIDField;
    /**
     * Predicate that is never true, used as the whole WHERE clause when an ID list is empty so the
     * query returns no rows instead of producing an empty IN ().
     */
    protected static final String STR0GT1 = "0>1";
    protected static final String _IN_LP = " IN (";
    protected static final String RP = ")";
    protected static final String COMMA = ",";

    /**
     * The backing table is named after the instance with an _Extension suffix, so an instance X
     * gives table X_Extension.
     */
    public PromoExtension(ICS ics, String instanceName)
        throws AssetException
    {
        super(ics, instanceName + "_Extension");
        this.rulemgr = RuleManagerFactory.getRuleManager(ics);

        this.assettype = instanceName;
    }

    /**
     * Creates the table through the catalog manager with ownerid NOT NULL and the two ruleset
     * columns using the cc.null property value as their null clause. It then adds a unique index
     * on ownerid so each owner has at most one row, which clearRow and setRuleset rely on when
     * they read only the first row.
     */
    public void install(String aclList)
        throws AssetException
    {
        FTValList args = new FTValList();
        args.setValString("ftcmd", "createtable");
        args.setValString("aclList", aclList);
        args.setValString("systable", "obj");
        args.setValString("tablename", getTableName());
        args.setValString("uploadDir", "/");

        String nullValue = Properties.getRequiredProperty(getICS(), "cc.null");
        Properties.getRequiredProperty(getICS(), "cc.primary");

        args.setValString("colname0", OwnerIDField);
        args.setValString("colvalue0", ctObjectType + " NOT NULL");

        args.setValString("colname1", Rulesetid);
        args.setValString("colvalue1", ctObjectType + " " + nullValue);

        args.setValString("colname2", DiscRulesetid);
        args.setValString("colvalue2", ctObjectType + " " + nullValue);

        callCatalogManager(args);
        executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON "
            + getTableName() + " (" + OwnerIDField + ")");
    }

    /**
     * Drops the whole table through the catalog manager; the rulesets its rows point to are not
     * deleted here.
     */
    public void deinstall()
        throws AssetException
    {
        FTValList args = new FTValList();
        args.setValString("ftcmd", "deletetable");
        args.setValString("tablename", getTableName());
        callCatalogManager(args);
    }

    /**
     * Deletes the owner's main and discount rulesets from the rule manager and then its row; an
     * owner with no row is left alone.
     */
    public void clearRow(String assetID)
        throws AssetException
    {
        IList rs =
            querySQL(SELECT_ + IDField + COMMA + Rulesetid + COMMA
                + DiscRulesetid + _FROM_ + getTableName() + _WHERE_
                + OwnerIDField + EQUALS + toID(assetID));
        try
        {
            if (rs.hasData() != true)
                return;
            // Only the first row is read, since the unique ownerid index allows no more.
            rs.moveToRow(3, 1);
            String ruleid = rs.getValue(Rulesetid);
            if (ruleid != null && ruleid.length() > 0)
                this.rulemgr.deleteRuleset(ruleid);
            ruleid = rs.getValue(DiscRulesetid);
            if (ruleid != null && ruleid.length() > 0)
                this.rulemgr.deleteRuleset(ruleid);
            // The row is deleted by its id column, using the value read above, rather than by
            // ownerid.
            FTValList args = new FTValList();
            args.setValString("ftcmd", "deleterow");
            args.setValString("tablename", getTableName());
            args.setValString(IDField, rs.getValue(IDField));
            callCatalogManager(args);
        }
        catch (NoSuchFieldException ex)
        {
            ex.printStackTrace();
            // A missing column is reported as errno -13050 and rethrown as AssetException, the
            // same handling the other methods here use.
            getICS().SetErrno(-13050);
            throw new AssetException(ex.getMessage());
        }
    }

    /**
     * Returns the owner's row with its columns aliased ruleid and discruleid; the list has no data
     * when the owner has no row.
     */
    public IList getRow(String assetID)
        throws AssetException
    {
        IList rs =
            querySQL(SELECT_ + Rulesetid + " AS ruleid," + DiscRulesetid
                + " AS discruleid" + _FROM_ + getTableName() + _WHERE_
                + OwnerIDField + EQUALS + toID(assetID));

        return rs;
    }

    /**
     * Makes the owner's two rulesets match the given XML, where null or empty XML means that
     * ruleset should not exist. Existing rulesets are updated in place, missing ones are created
     * and unwanted ones are deleted, and the row is removed when neither remains. Returns {ruleid,
     * discRuleid}, with an empty string for a ruleset that does not exist.
     */
    public String[] setRuleset(String ownerID, String rulesetXML,
        RulesetMap rulemap, String discRulesetXML, RulesetMap discRulemap)
        throws AssetException
    {
        IList rs =
            querySQL(SELECT_ + IDField + COMMA + Rulesetid + COMMA
                + DiscRulesetid + _FROM_ + getTableName() + _WHERE_
                + OwnerIDField + EQUALS + toID(ownerID));
        try
        {
            String[] rval = new String[2];
            if (rs.hasData() == true)
            {
                rs.moveToRow(3, 1);
                String rowid = rs.getValue(IDField);
                String ruleid = rs.getValue(Rulesetid);
                if (ruleid == null)
                    ruleid = EMPTY;
                String discRuleid = rs.getValue(DiscRulesetid);
                if (discRuleid == null)
                    discRuleid = EMPTY;
                // changeRow records whether either stored ID changed, so a call that only rewrites
                // the XML of existing rulesets skips the row write.
                boolean changeRow = false;
                if (rulesetXML == null || rulesetXML.length() == 0)
                {
                    if (ruleid.length() > 0)
                    {
                        this.rulemgr.deleteRuleset(ruleid);
                        ruleid = EMPTY;
                        changeRow = true;
                    }
                }
                else
                {
                    if (ruleid.length() == 0)
                    {
                        ruleid = this.rulemgr.createRuleset(rulesetXML, rulemap);
                        changeRow = true;
                    }
                    else
                    {
                        this.rulemgr.updateRuleset(ruleid, rulesetXML, rulemap);
                    }
                }
                if (discRulesetXML == null || discRulesetXML.length() == 0)
                {
                    if (discRuleid.length() > 0)
                    {
                        this.rulemgr.deleteRuleset(discRuleid);
                        discRuleid = EMPTY;
                        changeRow = true;
                    }
                }
                else
                {
                    if (discRuleid.length() == 0)
                    {
                        discRuleid =
                            this.rulemgr.createRuleset(discRulesetXML,
                                discRulemap);
                        changeRow = true;
                    }
                    else
                    {
                        this.rulemgr.updateRuleset(discRuleid, discRulesetXML,
                            discRulemap);
                    }
                }
                // Example: a row holding ruleid 101 and no discount ruleset, called with empty XML
                // for both, deletes ruleset 101 and then this row; with non-empty discount XML
                // instead, it creates a discount ruleset and goes on to updaterow with an empty
                // ruleid.
                if (ruleid.length() == 0 && discRuleid.length() == 0)
                {
                    executeSQL(DELETE_FROM_ + getTableName() + _WHERE_ + IDField
                        + EQUALS + rowid);
                }
                else
                {
                    if (changeRow)
                    {
                        FTValList args = new FTValList();
                        args.setValString("ftcmd", "updaterow");
                        args.setValString("tablename", getTableName());
                        args.setValString(IDField, rowid);
                        args.setValString(Rulesetid, ruleid);
                        args.setValString(DiscRulesetid, discRuleid);
                        try
                        {
                            callCatalogManager(args);
                        }
                        catch (AssetException excp)
                        {
                            // The errno of the failed update is saved, rulesets created in this
                            // call (IDs that differ from what the row held) are deleted, and the
                            // errno is restored before rethrowing so the caller sees the update's
                            // error.
                            int errno = getICS().GetErrno();

                            if (ruleid.length() > 0
                                && !ruleid.equals(rs.getValue(Rulesetid)))
                                this.rulemgr.deleteRuleset(ruleid);
                            if (discRuleid.length() > 0
                                && !discRuleid.equals(rs.getValue(DiscRulesetid)))
                                this.rulemgr.deleteRuleset(discRuleid);
                            getICS().SetErrno(errno);
                            throw excp;
                        }

                    }
                }
                rval[0] = ruleid;
                rval[1] = discRuleid;
            }
            else
            {
                // With no existing row and both XML values empty, no ruleset or row is created and
                // two empty IDs are returned.
                String ruleid = EMPTY;
                String discRuleid = EMPTY;
                // Only make a row if there is a ruleset
                if ((rulesetXML != null && rulesetXML.length() > 0)
                    || (discRulesetXML != null && discRulesetXML.length() > 0))
                {
                    if (rulesetXML != null && rulesetXML.length() > 0)
                        ruleid = this.rulemgr.createRuleset(rulesetXML, rulemap);
                    if (discRulesetXML != null && discRulesetXML.length() > 0)
                        discRuleid =
                            this.rulemgr
                                .createRuleset(discRulesetXML, discRulemap);
                    FTValList args = new FTValList();
                    args.setValString("ftcmd", "addrow");
                    args.setValString("tablename", getTableName());
                    args.setValString(OwnerIDField, ownerID);
                    args.setValString(Rulesetid, ruleid);
                    args.setValString(DiscRulesetid, discRuleid);
                    try
                    {
                        callCatalogManager(args);
                    }
                    catch (AssetException excp)
                    {
                        // If adding the row fails, both newly created rulesets are deleted so none
                        // is left without an owner row, and the saved errno is restored before
                        // rethrowing.
                        int errno = getICS().GetErrno();

                        if (ruleid.length() > 0)
                            this.rulemgr.deleteRuleset(ruleid);
                        if (discRuleid.length() > 0)
                            this.rulemgr.deleteRuleset(discRuleid);
                        getICS().SetErrno(errno);
                        throw excp;
                    }
                }
                rval[0] = ruleid;
                rval[1] = discRuleid;
            }
            return rval;

        }
        catch (NoSuchFieldException ex)
        {
            ex.printStackTrace();
            getICS().SetErrno(-13050);
            throw new AssetException(ex.getMessage());
        }
    }

    /**
     * Builds a cached query list whose ruleid column comes from rulesetid, in one of three ways:
     * all rows when assetIDs is null; an IN list over the materialized asset IDs when the input
     * has no query; otherwise an EXISTS clause correlated with the input's query. The table name
     * is added to the cache keys in every case.
     */
    public IQueryList getRulesetIDs(IQueryList assetIDs)
        throws AssetException, NoSuchFieldException
    {
        if (assetIDs == null)
        {
            ICacheKeys ck = QueryListFactory.makeCacheKey();
            ck.addKey(getTableName());

            // A standalone query uses alias t0 and passes 1 as its alias count.
            CompositeString talias =
                new CompositeString(new CompositeStringBuffer().append("t")
                    .appendReference(0));
            BetterSimpleQuery sq =
                new BetterSimpleQuery(false,
                    new CompositeString(new CompositeStringBuffer().append(
                        this.getTableName()).append(" ").append(talias)), null,
                    1);
            sq.addColumn(
                RULEID,
                new CompositeString(new CompositeStringBuffer().append(talias)
                    .append(DOT).append(Rulesetid)));
            return QueryListFactory.makeQuery(getICS(), sq, ck,
                this.getTableName());
        }

        IQuery query = assetIDs.getQuery();

        // The input's keys are duplicated before this table's name is added, and a new key set is
        // made when the input has none.
        ICacheKeys oldKeys = assetIDs.getCacheKeys();
        if (oldKeys != null)
            oldKeys = oldKeys.duplicate();
        else
            oldKeys = QueryListFactory.makeCacheKey();

        oldKeys.addKey(getTableName());
        if (query == null)
        {
            IList assets = assetIDs.getResults();
            int i = 0;
            CompositeStringBuffer sb = new CompositeStringBuffer();
            // Builds ownerid IN (...) from the assetid column, so IDs 7, 8 and 9 give ownerid IN
            // (7,8,9), and an empty result gives 0>1.
            while (assets.moveToRow(3, i + 1))
            {
                String assetID = assets.getValue(ASSETID);
                if (i == 0)
                {
                    sb.append(OwnerIDField);
                    sb.append(_IN_LP);
                }
                else
                    sb.append(COMMA);
                sb.append(toID(assetID));
                i++;
            }

            if (i != 0)
                sb.append(RP);
            else
                sb.append(STR0GT1);

            CompositeString whereClause = new CompositeString(sb);
            CompositeString talias =
                new CompositeString(new CompositeStringBuffer().append("t")
                    .appendReference(0));
            BetterSimpleQuery sq =
                new BetterSimpleQuery(false,
                    new CompositeString(new CompositeStringBuffer().append(
                        this.getTableName()).append(" ").append(talias)),
                    whereClause, 1);

            sq.addColumn(
                RULEID,
                new CompositeString(new CompositeStringBuffer().append(talias)
                    .append(DOT).append(Rulesetid)));

            return QueryListFactory.makeQuery(getICS(), sq, oldKeys,
                this.getTableName());
        }
        else
        {
            // Aliases are numbered from the input query's getMaxIDCount, giving this table the
            // alias t<tid> and passing tid + 1 as the new query's count.
            int tid = query.getMaxIDCount();

            CompositeString talias =
                new CompositeString(new CompositeStringBuffer().append("t")
                    .appendReference(tid));
            // The EXISTS clause ties this table's ownerid to the assetid column of the input
            // query, so this branch does not read the input's results.
            CompositeString whereClause =
                query.getExistsClause(new CompositeString(
                    new CompositeStringBuffer().append(talias).append(DOT)
                        .append(OwnerIDField)), ASSETID);

            BetterSimpleQuery sq =
                new BetterSimpleQuery(false,
                    new CompositeString(new CompositeStringBuffer().append(
                        this.getTableName()).append(SPACE).append(talias)),
                    whereClause, tid + 1);
            sq.addColumn(
                RULEID,
                new CompositeString(new CompositeStringBuffer().append(talias)
                    .append(DOT).append(Rulesetid)));

            return QueryListFactory.makeQuery(getICS(), sq, oldKeys,
                this.getTableName());
        }
    }

    /**
     * Returns assetid and encoding pairs, one per input asset, or one per table row when assetIDs
     * is null. Each asset costs one query plus, when it has a main ruleset, a ruleset fetch and an
     * XML parse. Assets without a row or ruleset get an empty encoding, and only the main ruleset
     * is consulted, not the discount one.
     */
    public IQueryList getRulesetEncoding(IQueryList assetIDs)
        throws NoSuchFieldException, AssetException
    {
        IList assetList;
        if (assetIDs != null)
            assetList = assetIDs.getResults();
        else
            assetList =
                querySQL(SELECT_ + OwnerIDField + " AS assetid" + _FROM_
                    + getTableName());
        // The list is sized from numRows and filled by position i, which matches the loop's row
        // index.
        DoubleStringList dsl =
            new DoubleStringList(assetList.numRows(), ASSETID, "encoding");
        for (int i = 0; assetList.moveToRow(3, i + 1); i++)
        {
            String assetID = assetList.getValue(ASSETID);
            IList ruleIDList =
                querySQL(SELECT_ + Rulesetid + _FROM_ + getTableName()
                    + _WHERE_ + OwnerIDField + EQUALS + toID(assetID));
            String encoding = EMPTY;
            if (ruleIDList.hasData())
            {
                String ruleID = ruleIDList.getValue(Rulesetid);
                if (ruleID != null && ruleID.length() != 0)
                {
                    String ruleXML = this.rulemgr.getRuleset(ruleID);
                    IRuleSetDef rsd = RuleSetDefFactory.make();
                    rsd.fromXML(ruleXML, getICS());
                    encoding = rsd.getEncoding();
                }
            }
            dsl.setRow(i, assetID, encoding);
        }
        return QueryListFactory.makeList(dsl);
    }

    /**
     * Follows the same three cases as getRulesetIDs but reads discruleid, still exposing it under
     * the column name ruleid.
     */
    public IQueryList getDiscountRulesetIDs(IQueryList assetIDs)
        throws AssetException, NoSuchFieldException
    {
        if (assetIDs == null)
        {
            CompositeString talias =
                new CompositeString(new CompositeStringBuffer().append("t")
                    .appendReference(0));
            ICacheKeys ck = QueryListFactory.makeCacheKey();
            ck.addKey(getTableName());
            BetterSimpleQuery sq =
                new BetterSimpleQuery(false,
                    new CompositeString(new CompositeStringBuffer().append(
                        this.getTableName()).append(" ").append(talias)), null,
                    1);
            sq.addColumn(
                RULEID,
                new CompositeString(new CompositeStringBuffer().append(talias)
                    .append(DOT).append(DiscRulesetid)));
            return QueryListFactory.makeQuery(getICS(), sq, ck,
                this.getTableName());
        }

        IQuery query = assetIDs.getQuery();
        ICacheKeys oldKeys = assetIDs.getCacheKeys();
        if (oldKeys != null)
            oldKeys = oldKeys.duplicate();
        else
            oldKeys = QueryListFactory.makeCacheKey();
        oldKeys.addKey(getTableName());
        if (query == null)
        {
            CompositeString talias =
                new CompositeString(new CompositeStringBuffer().append("t")
                    .appendReference(0));
            IList assets = assetIDs.getResults();
            int i = 0;
            CompositeStringBuffer sb = new CompositeStringBuffer();
            while (assets.moveToRow(3, i + 1))
            {
                String assetID = assets.getValue(ASSETID);
                if (i == 0)
                {
                    sb.append(OwnerIDField);
                    sb.append(_IN_LP);
                }
                else
                    sb.append(COMMA);
                sb.append(toID(assetID));
                i++;
            }

            if (i != 0)
                sb.append(RP);
            else
                sb.append(STR0GT1);

            CompositeString whereClause = new CompositeString(sb);
            BetterSimpleQuery sq =
                new BetterSimpleQuery(false,
                    new CompositeString(new CompositeStringBuffer().append(
                        this.getTableName()).append(" ").append(talias)),
                    whereClause, 1);
            sq.addColumn(
                RULEID,
                new CompositeString(new CompositeStringBuffer().append(talias)
                    .append(DOT).append(DiscRulesetid)));

            return QueryListFactory.makeQuery(getICS(), sq, oldKeys,
                this.getTableName());
        }
        else
        {
            int tid = query.getMaxIDCount();

            CompositeString talias =
                new CompositeString(new CompositeStringBuffer().append("t")
                    .appendReference(tid));
            CompositeString whereClause =
                query.getExistsClause(new CompositeString(
                    new CompositeStringBuffer().append(talias).append(DOT)
                        .append(OwnerIDField)), ASSETID);
            BetterSimpleQuery sq =
                new BetterSimpleQuery(false,
                    new CompositeString(new CompositeStringBuffer().append(
                        this.getTableName()).append(" ").append(talias)),
                    whereClause, tid + 1);
            sq.addColumn(
                RULEID,
                new CompositeString(new CompositeStringBuffer().append(talias)
                    .append(DOT).append(DiscRulesetid)));

            return QueryListFactory.makeQuery(getICS(), sq, oldKeys,
                this.getTableName());
        }
    }

    /**
     * Deletes rulesets and rows for the owner IDs held as the map's values; keys are ignored. IDs
     * are sent in batches of 200, so 450 IDs run executeDelete three times, with 200, 200 and 50
     * IDs, and an empty map runs nothing.
     */
    public void deleteOwners(Map ownerIDs)
        throws AssetException
    {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        String id;
        for (Iterator ownerItor = ownerIDs.values().iterator(); ownerItor
            .hasNext();)
        {
            // Run only 200 IDs at a time
            if (i == 200)
            {
                executeDelete(sb.toString());
                i = 0;
                sb = new StringBuffer();
            }
            // Each value must be a String holding a numeric ID, or the cast or toID fails.
            id = (String)ownerItor.next();
            if (i > 0)
                sb.append(COMMA);
            sb.append(toID(id));
            i++;
        }
        // Execute delete for the remaining ids
        if (i > 0)
            executeDelete(sb.toString());
    }

    /**
     * Takes a comma-separated list of IDs already normalized by toID. Rulesets are looked up and
     * deleted before the rows, because deleting the rows removes the only record of their IDs.
     */
    protected void executeDelete(String list)
        throws AssetException
    {
        // Delete rulesets first
        IList rs =
            querySQL(SELECT_ + Rulesetid + _FROM_ + getTableName() + _WHERE_
                + OwnerIDField + _IN_LP + list + RP);

        try
        {
            if (rs.hasData())
            {
                for (int i = 0; rs.moveToRow(3, i + 1); i++)
                {
                    String ruleset = rs.getValue(Rulesetid);
                    if (ruleset != null && ruleset.length() > 0)
                        this.rulemgr.deleteRuleset(ruleset);
                }
            }
        }
        catch (NoSuchFieldException ex)
        {
            ex.printStackTrace();
            getICS().SetErrno(-13050);
            throw new AssetException(ex.getMessage());
        }
        // Discount rulesets are collected in a second query over the same owners.
        rs =
            querySQL(SELECT_ + DiscRulesetid + _FROM_ + getTableName()
                + _WHERE_ + OwnerIDField + _IN_LP + list + RP);
        try
        {
            if (rs.hasData())
            {
                for (int i = 0; rs.moveToRow(3, i + 1); i++)
                {
                    String ruleset = rs.getValue(DiscRulesetid);
                    if (ruleset != null && ruleset.length() > 0)
                        this.rulemgr.deleteRuleset(ruleset);
                }
            }
        }
        catch (NoSuchFieldException ex)
        {
            ex.printStackTrace();
            getICS().SetErrno(-13050);
            throw new AssetException(ex.getMessage());
        }

        // Delete asset rows
        executeSQL(DELETE_FROM_ + getTableName() + _WHERE_ + OwnerIDField
            + _IN_LP + list + RP);
    }

    /**
     * Normalizes an ID by trimming it and parsing it as a long, so " 0042 " becomes "42" and only
     * a signed decimal number reaches SQL text. Null, empty, non-numeric or out-of-range input
     * throws NumberFormatException, which is reported as an AssetException naming the bad ID.
     */
    private static String toID(String id)
        throws AssetException
    {
        try
        {
            return String.valueOf(Long.parseLong(id == null ? null : id.trim()));
        }
        catch (NumberFormatException ex)
        {
            throw new AssetException("Invalid asset id: " + id);
        }
    }

    /**
     * Finds owners whose main or discount ruleset references any of the given assets. Each pair
     * becomes type:id, so Product and 42 give Product:42, and assetTypes must be at least as long
     * as assetIDs. The rule manager's query is wrapped in a query on this table that selects
     * ownerid as assetid, joins one EXISTS clause per ruleset column with OR, and numbers its
     * alias after the rule manager query's count.
     */
    public IQuery buildReferenceQuery(String[] assetTypes, String[] assetIDs)
        throws AssetException
    {
        // Make up an object list
        String[] matchValues = new String[assetIDs.length];
        for (int i = 0; i < matchValues.length; i++)
        {
            matchValues[i] = assetTypes[i] + ":" + assetIDs[i];
        }
        IQuery ruleMgrQuery =
            this.rulemgr.buildReferenceQuery("asset",
                matchValues);
        // Translate the ruleMgrQuery to a local query.

        CompositeString thisTableAlias0 =
            new CompositeString(new CompositeStringBuffer().append("t")
                .appendReference(ruleMgrQuery.getMaxIDCount()));
        CompositeString tableName0 =
            new CompositeString(new CompositeStringBuffer().append(
                this.getTableName()).append(" ").append(thisTableAlias0));
        CompositeString constraints0 =
            new CompositeString(new CompositeStringBuffer()
                .append("(")
                .append(
                    ruleMgrQuery.getExistsClause(new CompositeString(
                        new CompositeStringBuffer().append(thisTableAlias0)
                            .append(DOT).append(Rulesetid)), "ruleid"))
                .append(" OR ")
                .append(
                    ruleMgrQuery.getExistsClause(new CompositeString(
                        new CompositeStringBuffer().append(thisTableAlias0)
                            .append(DOT).append(DiscRulesetid)), "ruleid"))
                .append(")"));

        BetterSimpleQuery sq0 =
            new BetterSimpleQuery(false, tableName0, constraints0,
                ruleMgrQuery.getMaxIDCount() + 1);

        sq0.addColumn(
            ASSETID,
            new CompositeString(new CompositeStringBuffer().append(
                thisTableAlias0).append(DOT).append(OwnerIDField)));

        return sq0;
    }
}
