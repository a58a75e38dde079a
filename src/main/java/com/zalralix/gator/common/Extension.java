package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.visitor.interfaces.IRuleManager;
import com.zalralix.visitor.interfaces.IRuleSetDef;
import com.zalralix.visitor.interfaces.RuleManagerFactory;
import com.zalralix.visitor.interfaces.RuleSetDefFactory;
import com.zalralix.visitor.interfaces.RulesetMap;

/**
 * Keeps one row per owner asset in this type's table, linking the owner id to a ruleset held by
 * the rule manager. Rows and rulesets are created, replaced and deleted together.
 */
public class Extension extends BaseExtension {

    /**
     * Creates the extension and obtains the rule manager.
     *
     * @throws AssetException
     */
    public Extension(ICS ics, String instanceName) throws AssetException {
        super(ics, instanceName);
        // rulemgr is assigned only after the superclass constructor returns, so it is null during
        // that constructor.
        rulemgr = RuleManagerFactory.getRuleManager(ics);
    }

    @Override
    public void clearRow(String assetID) throws AssetException {
        // toId parses the id as a long before it is joined into the SQL text. A null or
        // non-numeric id throws AssetException before any query runs.
        IList x = querySQL("SELECT id,rulesetid FROM " + getTableName()
            + " WHERE ownerid=" + toId(assetID));

        try {
            if (!x.hasData())
                return;

            // Only the first matching row is read. Any further rows for the same owner are left in
            // place.
            x.moveToRow(3, 1);

            // The ruleset is removed from the rule engine before the catalog row. A null or empty
            // rulesetid means the row holds no ruleset, so only the row is deleted.
            String ruleid = x.getValue("rulesetid");
            if (ruleid != null) {
                if (ruleid.length() > 0)
                    rulemgr.deleteRuleset(ruleid);
            }

            FTValList list = new FTValList();
            list.setValString("ftcmd", "deleterow");
            list.setValString("tablename", getTableName());
            list.setValString("id", x.getValue("id"));

            callCatalogManager(list);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            // The errno is set before throwing so callers that check ICS errno see the failure.
            getICS().SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }
    }

    /**
     * Add, change or remove the ruleset encoded by <I>rulesetXML</I> and optionally
     * <I>rulemap</I> to the asset specified in <I>ownerID</I>.<BR>
     *
     * If a null (or zero length) <I>ruleset</I> String is passed in, this method
     * represents a REMOVE request which causes the asset type to call <I>deleteRuleset()</I>
     * on the rule engine and then remove the reference in its own entry in the database.<BR>
     *
     * @param   ownerID an ID that represents the owner of this ruleset
     * @param   rulesetXML an encoded String representing the ruleset
     * @param   rulemap an optional RuleMap mapping rule numbers to some other identifier
     *
     * @return  returns the ruleset ID if a ruleset was created or
     *      updated.  Otherwise, the return will be an empty String.
     * @throws  AssetException the call will fail if the ICS can not add the rule
     *      reference to the database catalog.  In that case the newly created ruleset
     *      is deleted from the rule engine again.
     */
    public String setRuleset(String ownerID, String rulesetXML, RulesetMap rulemap) throws AssetException {
        IList x = querySQL("SELECT id,rulesetid FROM " + getTableName()
            + " WHERE ownerid=" + toId(ownerID));
        try {
            String ruleid, rowid;
            if (x.hasData()) {
                x.moveToRow(3, 1);
                ruleid = x.getValue("rulesetid");
                rowid = x.getValue("id");
            }
            else {
                // With no row and no ruleset there is nothing to remove, so "" is returned without
                // touching the table.
                if (rulesetXML == null || rulesetXML.length() == 0)
                    return "";

                // The ruleset is created first because its id is what the new row stores.
                ruleid = rulemgr.createRuleset(rulesetXML, rulemap);

                // catalog this new reference
                FTValList list = new FTValList();
                list.setValString("ftcmd", "addrow");
                list.setValString("tablename", getTableName());
                list.setValString("rulesetid", ruleid);
                list.setValString("ownerid", ownerID);

                // upon add failure, delete the created ruleset to maintain mutual consistency
                try {
                    callCatalogManager(list);
                }
                catch (AssetException e) {
                    // The errno from the failed catalog call is saved and restored, so the caller
                    // sees it rather than whatever deleteRuleset leaves.
                    int errno = getICS().GetErrno();
                    rulemgr.deleteRuleset(ruleid);
                    getICS().SetErrno(errno);
                    throw e;
                }

                return ruleid;
            }
            // A row exists and the XML is empty: executeDelete removes both the ruleset and the
            // row.
            if (rulesetXML == null || rulesetXML.length() == 0) {
                // REMOVAL
                executeDelete(ownerID);
                return "";
            }
            else if (ruleid == null || ruleid.length() == 0) {
                // INSERT
                ruleid = rulemgr.createRuleset(rulesetXML, rulemap);

                // catalog this new reference
                FTValList list = new FTValList();
                // A row exists but has no ruleset, so the existing row is updated rather than a
                // second one added.
                list.setValString("ftcmd", "updaterow");
                list.setValString("tablename", getTableName());
                list.setValString("id", rowid);
                list.setValString("rulesetid", ruleid);

                // upon update failure, delete the created ruleset to maintain mutual consistency
                try {
                    callCatalogManager(list);
                }
                catch (AssetException e) {
                    int errno = getICS().GetErrno();
                    rulemgr.deleteRuleset(ruleid);
                    getICS().SetErrno(errno);
                    throw e;
                }
            }
            else {
                // UPDATE
                rulemgr.updateRuleset(ruleid, rulesetXML, rulemap);
            }
            // In the UPDATE branch the existing ruleset id is returned unchanged.
            return ruleid;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            getICS().SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }
    }

    /**
     * Returns an assetid/encoding list with one row per asset. A null assetIDs means every owner
     * in this table. Assets without a ruleset get an empty encoding.
     */
    public IQueryList getRulesetEncoding(IQueryList assetIDs) throws NoSuchFieldException, AssetException {
        IList assetList;

        if (assetIDs != null)
            assetList = assetIDs.getResults();
        else
            assetList = querySQL("SELECT ownerid AS assetid FROM " + getTableName());

        DoubleStringList dsl = new DoubleStringList(assetList.numRows(), "assetid", "encoding");

        // moveToRow returns false past the last row, which ends the loop. Rows are passed as i +
        // 1, while dsl is indexed from i.
        for (int i = 0; assetList.moveToRow(3, i + 1); i++) {
            String assetID = assetList.getValue("assetid");
            IList ruleIDList = querySQL("SELECT rulesetid FROM " + getTableName()
                + " WHERE ownerid=" + toId(assetID));

            String encoding = "";
            if (ruleIDList.hasData()) {
                String ruleID = ruleIDList.getValue("rulesetid");
                if (ruleID != null && ruleID.length() != 0) {
                    String ruleXML = rulemgr.getRuleset(ruleID);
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
     * Build a query that determines whether any of the rule encodings managed by
     * this asset type reference one or more of the assets specified in
     * (<I>assetType<SUB>i</SUB>:assetID<SUB>i</SUB></I>).
     *
     * @param   assetTypes array of the types of respective target assets
     * @param   assetIDs array of the asset identifiers of respective target assets
     * @return  an IQuery object that can be combined with others to determine
     *          whether this asset type references any of the passed in assets
     */
    public IQuery buildReferenceQuery(String[] assetTypes, String[] assetIDs) throws AssetException {
        // build matchValues from asset types and IDs
        String[] matchValues = new String[assetIDs.length];
        // Pairs are matched by index, so assetTypes must be at least as long as assetIDs; for
        // example "Product" and "42" give "Product:42".
        for (int i = 0; i < matchValues.length; i++)
            matchValues[i] = assetTypes[i] + ":" + assetIDs[i];

        // get IQuery from rulemgr for its table
        IQuery ruleMgrQuery = rulemgr.buildReferenceQuery("asset", matchValues);
        // This table's alias is numbered from ruleMgrQuery's count, and the new query receives tid
        // + 1.
        int tid = ruleMgrQuery.getMaxIDCount();

        // build composite strings
        CompositeString thisTableAlias = new CompositeString(new CompositeStringBuffer().append("t").appendReference(tid));
        CompositeString tableName      = new CompositeString(new CompositeStringBuffer().append(getTableName()).append(" ").append(thisTableAlias));
        CompositeString taliasDot      = new CompositeString(new CompositeStringBuffer().append(thisTableAlias).append("."));

        // build where clause to test for an element of this asset's rule reference table,
        // for which a rule was specified by ruleMgrQuery
        CompositeString constraints = ruleMgrQuery.getExistsClause(new CompositeString(new CompositeStringBuffer().append(taliasDot).append("rulesetid")), "ruleid");

        // instantiate BetterSimpleQuery
        BetterSimpleQuery sq = new BetterSimpleQuery(false, tableName, constraints, tid + 1);

        // add select clause to determine which asset IDs reference the passed in assets
        sq.addColumn("assetid", new CompositeString(new CompositeStringBuffer().append(taliasDot).append("ownerid")));

        return sq;
    }

    /**
     * The cache keys cover both the rule manager's tables and this table, so cached reference
     * queries depend on both.
     */
    public void addReferenceQueryKeys(ICacheKeys keys) {
        rulemgr.addReferenceQueryKeys(keys);
        keys.addKey(getTableName());
    }


    @Override
    protected void executeDelete(String list) throws AssetException {
        // list holds comma-separated owner ids, and each one is validated by toIdList.
        IList x = querySQL("SELECT rulesetid FROM " + getTableName() +
           " WHERE ownerid IN (" + toIdList(list) + ")");

        try {
            if (x.hasData()) {
                for (int i = 0; x.moveToRow(3, i + 1); i++) {
                    String ruleset = x.getValue("rulesetid");
                    if (ruleset != null && ruleset.length() > 0)
                        rulemgr.deleteRuleset(ruleset);
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            getICS().SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }

        // Rulesets are deleted first, while their ids can still be read from the rows that super
        // then removes.
        super.executeDelete(list);
    }

    /**
     * Trims and parses as a long, returning the plain decimal form; for example " 0042 " becomes
     * "42". Null, empty, non-numeric or out-of-range input throws AssetException.
     */
    private static String toId(String id) throws AssetException {
        try {
            if (id != null)
                return String.valueOf(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new AssetException("Invalid asset id: " + id);
    }

    /**
     * For example, "12, 7" becomes "12,7". An empty segment such as the one in "1,,2" fails in
     * toId, and so does an empty string. split drops trailing empty segments, so "1,2," becomes
     * "1,2".
     */
    private static String toIdList(String ids) throws AssetException {
        if (ids == null)
            throw new AssetException("Invalid asset id list");
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(toId(id));
        }
        return sb.toString();
    }

    protected IRuleManager rulemgr;
    protected static final String EMPTY = "";
}
