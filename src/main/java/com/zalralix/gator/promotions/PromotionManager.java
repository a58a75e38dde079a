/*
 * Manages the Promotion asset type on top of VisitorAssetManager by keeping three side stores in
 * step with each instance's life cycle: an override table, a goal table, and a promo extension
 * that holds the rating and discount ruleset IDs. setupReferences or install must run before the
 * read, save and query methods, because those methods call through the overrides, goals and
 * extension fields that only these two methods fill. Reading goes through readLocalData into
 * getRuleset and the override and goal lists. Saving goes through createLocalData or
 * writeLocalData into saveRuleset, MapOverrides and setList, and removal clears the same three
 * stores. The referrer and dependency methods query overrides and rulesets so the platform can
 * tell which promotions point at a given asset, and getAttributesDefinitions describes the same
 * attributes to the asset API.
 */
package com.zalralix.gator.promotions;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.assetapi.def.AttributeDefProperties;
import com.fatwire.assetapi.def.AttributeTypeEnum;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.gator.common.VisitorAssetManager;
import com.zalralix.gator.interfaces.IPromotionManager;
import com.zalralix.gator.util.Properties;
import com.zalralix.visitor.interfaces.IRuleManager;
import com.zalralix.visitor.interfaces.RuleManagerFactory;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.interfaces.LockTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class has the methods that do the heavy lifting in the
 * Promotion asset.
 */

public class PromotionManager
	extends VisitorAssetManager
	implements IPromotionManager
{

	 /*
         * Promotion-specific code.
         * Anything that can just use a generic form from one of the
         * abstract parent classes will be there; if it needs to be unique
         * to PromotionInstance, it'll be here.
         */

        /*
         * given a prodInst whose assetID field is defined, read the ruleset
         * info from the promo extension table.  Store the results in the
         * correct fields of the instance
         */
        private void getRuleset(PromotionInstance prodInst)
                throws
                AssetException
        {
            // Needs the instance's asset ID to be set. A row with data supplies both ruleset IDs.
            // With no row, both IDs are reset to empty, so IDs left from an earlier load on the
            // same instance don't survive. Each ID is then resolved separately through the rule
            // manager.
            IList                   extensionInfo;

            extensionInfo = extension.getRow(prodInst.getAssetID());
            if(extensionInfo.hasData())
            {
                try
                {
                    // The extension columns ruleid and discruleid map onto the instance fields
                    // ruleset_id and discruleset_id.
                    prodInst.set("ruleset_id", extensionInfo.getValue(
                            "ruleid"));
                    prodInst.set("discruleset_id", extensionInfo.getValue(
                            "discruleid"));
                }
                catch(NoSuchFieldException     e)
                {
                    // Sets the same error number that every missing-column path in this class
                    // uses, then rethrows with only the message kept.
                    csHandle.SetErrno(-13050);
                    throw new AssetException(e.getMessage());
                }
            }
            else    // no ruleset in extension table
            {
                // wipe out the fields
                prodInst.set("ruleset_id", "");
                prodInst.set("discruleset_id", "");
            }

            String      rulesetID;

            // Reads back the ID stored above. An empty or null ID clears the ruleset text and the
            // rating map without calling the rule manager, so the rule manager never receives a
            // blank ID.
            rulesetID = prodInst.get("ruleset_id");
            if(rulesetID == null || rulesetID.length() == 0)
            {
                prodInst.set("ruleset", "");
                prodInst.clearRatingRulesetMap();
            }
            else
            {
                // A non-empty ID is expanded twice: once into the ruleset text and once into its
                // map. The two are kept together on the instance.
                prodInst.set("ruleset", ruleMgr.getRuleset(rulesetID));
                prodInst.setRatingRulesetMap(ruleMgr.getRulesetMap(rulesetID));
            }

            // Uses the same pattern for the discount ruleset, which has its own text field and its
            // own map.
            rulesetID = prodInst.get("discruleset_id");
            if(rulesetID == null || rulesetID.length() == 0)
            {
                prodInst.set("discruleset", "");
                prodInst.clearDiscountRulesetMap();
            }
            else
            {
                prodInst.set("discruleset", ruleMgr.getRuleset(rulesetID));
                prodInst.setDiscountRulesetMap(ruleMgr.getRulesetMap(rulesetID));
            }
        }

        /*
         * Given an instance, pass its ruleset(s) to the extension
         * handler, which will save it to the database and return
         * the ruleset ids.  Store these in the instance's
         * ruleset_id and discruleset_id fields.
         */
        private void saveRuleset(PromotionInstance prodInst)
                throws
                AssetException
        {
            // The extension writes both rulesets and both maps for this asset ID and returns the
            // resulting IDs. Index 0 holds the rating ruleset ID and index 1 the discount ruleset
            // ID. Copying them back makes the instance match what was stored, which getRuleset
            // relies on after a later reload.
            String[]                rval;

            rval = extension.setRuleset(prodInst.getAssetID(),
                                        prodInst.get("ruleset"),
                                        prodInst.getRatingRulesetMap(),
                                        prodInst.get("discruleset"),
                                        prodInst.getDiscountRulesetMap());
            // now update the instance to reflect the saved rulesets
            prodInst.set("ruleset_id", rval[0]);
            prodInst.set("discruleset_id", rval[1]);
        }

        /*
         * Remove an item from the extension table and clear its
         * ruleset fields.  This is called when the instance's local
         * data is being removed.
         */
        private void deleteRuleset(PromotionInstance prodInst)
                throws
                AssetException
        {
            // Removes the asset's extension row first. It then blanks both IDs and empties both
            // maps, so the instance matches the missing row. If clearRow throws, the instance
            // fields are left untouched.
            extension.clearRow(prodInst.getAssetID());
            prodInst.set("ruleset_id", "");
            prodInst.clearRatingRulesetMap();
            prodInst.set("discruleset_id", "");
            prodInst.clearDiscountRulesetMap();
        }

        /**
         * These helpers stay null until setupReferences or install assigns them; each is bound to
         * the ICS handle and the primary table name.
         */
        private OverrideTable                   overrides = null;
        private GoalTable                       goals = null;
        /**
         * Assigned only in setupReferences and never in install, so ruleset lookups need
         * setupReferences to have run.
         */
        private IRuleManager                    ruleMgr = null;
        private PromoExtension                  extension = null;
        /**
         * Built by LockManagerFactory in setupReferences.
         */
        private ILockManager                    lockManager = null;

	/*
	 * some odds and ends about db columns
	 */
	protected final static String	        EMPTY = "";

	/**
	 * Column names shared by the inspect descriptor, the lock collection, MapOverrides and the
	 * dependency walk, so each override row is read under the same keys everywhere.
	 */
	protected final static String	RELATIONSHIPID = "relationshipid";
        protected final static String	ASSETTYPE = "assettype";
	protected final static String	ASSETID = "assetid";
        protected final static String   RECOMMENDEDASSETTYPE = "recommendedassettype";
        protected final static String   RECOMMENDEDASSETID = "recommendedassetid";

	/*
          * Methods called during both initialization and installation time.
          * We do this so we can create and destroy the expanded schema.
          */

        public void setupReferences(
                ICS                      cs,
                IAssetTypeManager                  atm,
                String                  aPrimaryTableName
        ) throws AssetException
        {
                // The parent runs first so its own references exist. The three table helpers are
                // then built on the same primary table name.
                super.setupReferences(cs, atm, aPrimaryTableName);
                overrides = new OverrideTable(cs, aPrimaryTableName);
                goals = new GoalTable(cs, aPrimaryTableName);
                extension = new PromoExtension(cs, aPrimaryTableName);
                lockManager = LockManagerFactory.make(cs);

                try
                {
                    // Any failure from the rule-manager factory is rewrapped as an AssetException
                    // that keeps only the message, because this method declares only
                    // AssetException.
                    ruleMgr = RuleManagerFactory.getRuleManager(cs);
                }
                catch(Exception e)
                {
                    throw new AssetException(e.getMessage());
                }
        }

   public void install(
           Vector                   adminACLs,
           String                     uploadDir,
           String                     stockLanguages,
           boolean                     bImport
   ) throws AssetException
   {
           Vector cc_Null = new Vector(2);
           cc_Null.addElement(new ColumnConstraint(csHandle, 1));

           // Depends on the parent having set csHandle and assetPrimaryTableName before the side
           // tables are created. Each side table is then created and installed with the same stock
           // languages.
           super.install(adminACLs, uploadDir, stockLanguages, bImport);
           overrides = new OverrideTable(csHandle, assetPrimaryTableName);
           overrides.install(stockLanguages);
           goals = new GoalTable(csHandle, assetPrimaryTableName);
           goals.install(stockLanguages);
           extension = new PromoExtension(csHandle, assetPrimaryTableName);
           extension.install(stockLanguages);
   }

   public void deinstall() throws AssetException
   {
           AssetException ep = null;

           try
           {
               // Each side table is deinstalled in its own try block, so a failure in extension,
               // overrides or goals doesn't skip the others.
               extension.deinstall();
           }
           catch (AssetException e)
           {
               ep = e;
           }

           try
           {
               overrides.deinstall();
           }
           catch (AssetException e)
           {
               ep = e;
           }

           try
           {
               goals.deinstall();
           }
           catch (AssetException e)
           {
               ep = e;
           }

           // The parent deinstall always runs after the side tables. When several side tables
           // fail, ep holds the last one caught, and that exception is thrown once the parent
           // finishes. An exception from the parent itself propagates in place of the collected
           // one.
           super.deinstall();
           if (ep != null)
           {
               throw ep;
           }
   }

	public FTValList inspect(
                         String                   aet,
                         FTValList               arguments,
                         String                   aPubid
                         ) throws AssetException
        {
                FTValList rval;

                 // When the caller supplies a list, the entries are written into that same list,
                 // so the caller sees the additions. Only a null argument gets a fresh list.
                 if(arguments == null)
                        rval = new FTValList();
                else
                        rval = arguments;

                 // Each Overrides row needs an AdvCols relationship, a recommended asset and type,
                 // and a confidence between 0.0 and 1.0. The triggering assettype and assetid are
                 // optional, which lets a row act as a wildcard. Both type fields are capped at 32
                 // characters.
                 rval.setValString("Overrides", "editable optional list 0 ["
                      + RELATIONSHIPID + "=required assetreference types "
                      + "[AdvCols]"
                      + "," + ASSETTYPE + "=optional string length 32,"
                      + ASSETID + "=optional assetreference anytype,"
                      + RECOMMENDEDASSETID + "=required assetreference anytype,"
                      + RECOMMENDEDASSETTYPE + "=required string length 32,"
                                      + "confidence=required float range 0.0 1.0]");

                // Goals is a list of rows whose only field is a goal string of up to 255
                // characters.
                rval.setValString("Goals", "editable optional list 0 "
                      + "[goal=required string length 255]");
                // The two ruleset entries are tagged "rating" and "discount", the same tags that
                // the ruleset attribute defs further down use as their enum keys.
                rval.setValString("ruleset", "editable optional ruleset \"rating\"");
                rval.setValString("discruleset", "editable optional ruleset \"discount\"");

                // The parent adds its own entries after the promotion-specific ones, writing into
                // the same list.
                rval = super.inspect(aet, rval, aPubid);

                return rval;
        }


        public ComplexAsset create()
        {
                // Delegates with a null ID, so both create variants end in the same
                // PromotionInstance constructor.
                return this.create(null);
        }

        /*
         * we override this because we have to stuff some positional
         * parameters in the Instance
         */
        public ComplexAsset create(Long idl)
        {
                // Returns the promotion-specific instance type, which every downcast in this class
                // requires. It is bound to this manager's ICS handle and primary table.
                PromotionInstance pti = new PromotionInstance(csHandle,
                                assetPrimaryTableName, idl);

                return pti;
        }

	/*
         * Given an instance, read the fields from any local data tables
         * needed to keep the expanded instance state.  Relies on the
         * basic instance-IO routines having read all the attribute
         * values for the asset.
         */

        protected void readLocalData(BulkTransactionalAssetInstance ai, boolean wasLoaded, int i, int whatToChange) throws AssetException
        {
                String                  assetID;
                // The cast assumes the framework only hands this manager PromotionInstance
                // objects; any other type raises ClassCastException here.
                PromotionInstance       prodInst = (PromotionInstance) ai;
                // to avoid the downcast every time we want an operation
                // on an instance, cache the appropriate type of reference
                // in a local

                assetID = ai.getAssetID();

                // first, read the ruleset data
                getRuleset(prodInst);

                // get the overrides and goals lists
                try
                {
                        // Both lists are keyed by asset ID and replace the instance's current
                        // lists outright, so nothing from an earlier load is merged in.
                        prodInst.setAllOverrideRelationships(
                                overrides.getList(assetID));
                        prodInst.setAllGoals(goals.getList(assetID));

                }
                catch(NoSuchFieldException e)
                {
                        // The trace is printed, the shared error number is set, and the field
                        // error is rethrown as AssetException with the message prefixed.
                        e.printStackTrace();
                        csHandle.SetErrno(-13050);
                        throw new AssetException("Missing field: "
                                                 + e.getMessage());
                }
        }

	/******* Saving Routines *******/

        private void getOverrideLockKeys(LockTable                      v,
                                      IList                     input)
                throws
                                        NoSuchFieldException,
                                        AssetException
        {
                // For each override row, three locks are added: the AdvCols relationship, the
                // triggering asset, and the recommended asset. The triggering pair goes to addLock
                // even when it is empty. Rows are addressed from 1 via i + 1, and the loop ends at
                // the first row moveToRow can't reach.
                String                  relID, assetType, assetID;
                String                  recoType, recoID;
                int                     i;

                for(i = 0;input.moveToRow(3, i + 1);i++)
                {
                        relID = input.getValue(PromotionManager.RELATIONSHIPID);
                        assetType = input.getValue(PromotionManager.ASSETTYPE);
                        assetID = input.getValue(PromotionManager.ASSETID);
                        recoType = input.getValue(
                                        PromotionManager.RECOMMENDEDASSETTYPE);
                        recoID = input.getValue(
                                        PromotionManager.RECOMMENDEDASSETID);
                        addLock(v, "AdvCols",
                                relID);
                        addLock(v, assetType, assetID);
                        addLock(v, recoType, recoID);
                }
        }

        /*
         * map the contents of An IList into an OverrideList object
         * so we can use it for an override table insert.  Rows that
         * refer to assets that are not legal are dropped.
         */

        private IList MapOverrides(IList input) throws
                NoSuchFieldException, NumberFormatException, AssetException
        {
                // Works in two passes. The first pass counts the legal rows. If every row is
                // legal, the input is returned as it is, with no copy. Otherwise a second pass
                // copies only the legal rows into an OverrideList sized to that count. For
                // example, 5 rows with 2 illegal give count 3, so a 3-row OverrideList is filled
                // in the original order.
                String                  relID, assetType, assetID;
                String                  recoType, recoID;
                int                     i, j;
                int                     count = 0;
                double                  confidence;

                for(i = 0;input.moveToRow(3, i + 1);i++)
                {
                        relID = input.getValue(PromotionManager.RELATIONSHIPID);
                        assetType = input.getValue(PromotionManager.ASSETTYPE);
                        assetID = input.getValue(PromotionManager.ASSETID);
                        recoType = input.getValue(
                                        PromotionManager.RECOMMENDEDASSETTYPE);
                        recoID = input.getValue(
                                        PromotionManager.RECOMMENDEDASSETID);

                        // Because && binds tighter than ||, the first clause accepts the trigger
                        // when assetType and assetID are both empty or when the pair names a legal
                        // asset. The recommended asset and the AdvCols relationship must always be
                        // legal.
                        if(((assetType == null || assetType.length() == 0) &&
                                (assetID == null || assetID.length() == 0) ||
                                ComplexAsset.isLegalAsset(csHandle, assetType, assetID)) &&
                                ComplexAsset.isLegalAsset(csHandle, recoType, recoID) &&
                                ComplexAsset.isLegalAsset(csHandle, "AdvCols", relID))
                        {
                                count++;
                        }
                }
                // An empty input gives a count of 0. That presumably equals numRows, so the empty
                // list is returned unchanged.
                if(count == input.numRows())    // done
                        return input;

                OverrideList                       tsl = new OverrideList(count);

                for(i = 0, j = 0;input.moveToRow(3, i + 1);i++)
                {
                        relID = input.getValue(PromotionManager.RELATIONSHIPID);
                        assetType = input.getValue(PromotionManager.ASSETTYPE);
                        assetID = input.getValue(PromotionManager.ASSETID);
                        recoType = input.getValue(
                                        PromotionManager.RECOMMENDEDASSETTYPE);
                        recoID = input.getValue(
                                        PromotionManager.RECOMMENDEDASSETID);
                        // Confidence is parsed for every row, including rows about to be dropped,
                        // so a non-numeric value throws NumberFormatException even on an illegal
                        // row.
                        confidence = (Double.valueOf(
                                input.getValue(
                                        "confidence"))).doubleValue();

                        // Uses the same legality test as the counting pass. The two passes must
                        // stay identical, or j could run past the count that sized tsl.
                        if(((assetType == null || assetType.length() == 0) &&
                                (assetID == null || assetID.length() == 0) ||
                                ComplexAsset.isLegalAsset(csHandle, assetType, assetID)) &&
                                ComplexAsset.isLegalAsset(csHandle, recoType, recoID) &&
                                ComplexAsset.isLegalAsset(csHandle, "AdvCols", relID))
                        {
                                // j advances only on kept rows, so tsl fills positions 0 to count
                                // - 1 with no gaps.
                                tsl.setRow(j++, relID, assetType, assetID,
                                        recoType, recoID, confidence);
                        }
                }

                return tsl;
        }

        /*
         * Confirm MarketingStudio before processing the instance.
    */
        protected void processInstance(
                                        BulkTransactionalAssetInstance               a,
                                        boolean                         afterPublishWrite
                        )
                        throws
                        AssetException
        {
                // The Marketing Studio check runs before the parent's processing. If it throws,
                // the instance is not processed at all.
                Properties.confirmMarketingStudio(csHandle);
                super.processInstance(a, afterPublishWrite);
        }

	protected void createLocalData(
                BulkTransactionalAssetInstance               newInstance,
                IAssetDataAccumulator                ada
        ) throws AssetException
        {
                // Saves the ruleset first, so the instance's ruleset IDs are current, then
                // replaces the override and goal lists under the same asset ID.
                PromotionInstance            prodInst = (PromotionInstance) newInstance;
                String                  assetID;

                assetID = prodInst.getAssetID();     // get the ID
                try                             // do the work
                {
                        saveRuleset(prodInst);
                        overrides.setList(assetID,
                                  MapOverrides(prodInst.getAllOverrideRelationships(null)));
                        goals.setList(assetID, prodInst.getAllGoals());
                }
                catch(NoSuchFieldException e)
                {
                        e.printStackTrace();
                        csHandle.SetErrno(-13050);
                        // this op also destroys exception class info
                        throw new AssetException("Wrong field: "
                                                 + e.getMessage());
                }
        }

        /*
         * Rewrite all of the data for a given instance.  This erases the old
         * settings; should be just as good as doing a delete and create.
         */
        protected void writeLocalData(
                        BulkTransactionalAssetInstance                 newInstance,
                        BulkTransactionalAssetInstance                 oldInstance,
                        boolean                     afterPublishWrite,
                        IAssetDataAccumulator                       ada
        )   throws AssetException
        {
                // setList replaces each list in full, as the method comment says. Unlike
                // createLocalData, the lists are written before the ruleset. If a list write
                // fails, saveRuleset is not reached.
                PromotionInstance               prodInst = (PromotionInstance) newInstance;
                String                          assetID;

                assetID = prodInst.getAssetID();

                try
                {
                        overrides.setList(assetID,
                                  MapOverrides(prodInst.getAllOverrideRelationships(null)));
                        goals.setList(assetID, prodInst.getAllGoals());
                }
                catch(NoSuchFieldException e)
                {
                        e.printStackTrace();
                        csHandle.SetErrno(-13050);
                        // this op also destroys exception class info
                        throw new AssetException("Wrong field: "
                                                 + e.getMessage());
                }

                // Runs only after both lists are stored successfully. The returned ruleset IDs are
                // written back onto the instance.
                saveRuleset(prodInst);

                return;
        }

        protected void getSaveReadLocks
                (
                                                LockTable                      v,
                                                BulkTransactionalAssetInstance                 instance
                )  throws AssetException
        {
                // Collects read locks on every asset that the instance's override rows name,
                // through getOverrideLockKeys. Any missing column becomes an AssetException
                // carrying the shared error number.
                PromotionInstance               prodInst = (PromotionInstance) instance;

                try
                {
                        getOverrideLockKeys(v, prodInst.getAllOverrideRelationships(null));
                }
                catch(NoSuchFieldException e)
                {
                        e.printStackTrace();
                        csHandle.SetErrno(-13050);
                        // this op also destroys exception class info
                        throw new AssetException("Wrong field: "
                                                 + e.getMessage());
                }
                return;
        }

	protected void removeLocalData(BulkTransactionalAssetInstance instance)
		throws AssetException
	{
                // Attempts all three purges even when an earlier one fails. The exception and the
                // error number are captured right after each failure, because later calls on
                // csHandle can change the error number. The last failure wins and is thrown after
                // all three attempts.
                PromotionInstance            prodInst = (PromotionInstance) instance;
                String                  assetID;
                AssetException         ae = null;
                int                     errno = 0;

                assetID = prodInst.getAssetID();

                // purge everything
                try
                {
                        deleteRuleset(prodInst);
                }
                catch(AssetException e)
                {
                        ae = e;
                        errno = csHandle.GetErrno();
                }

                try     // overrides
                {
                        // The null list is this method's way of removing the asset's overrides.
                        // The cast fixes the argument's static type to IList for setList.
                        overrides.setList(assetID, (IList) null);
                }
                catch(AssetException e)
                {
                        ae = e;
                        errno = csHandle.GetErrno();
                }
                catch(NoSuchFieldException e)
                {
                        // A missing column is wrapped, and the shared error number is recorded
                        // directly, since the ICS handle was not set for this case.
                        ae = new AssetException(e.getMessage());
                        errno = -13050;
                }

                try     // goals
                {
                        goals.setList(assetID, (IList) null);
                }
                catch(AssetException e)
                {
                        ae = e;
                        errno = csHandle.GetErrno();
                }
                catch(NoSuchFieldException e)
                {
                        ae = new AssetException(e.getMessage());
                        errno = -13050;
                }

                // Restores the error number that belongs to the exception being thrown, so a
                // caller reading GetErrno sees the code for that failure.
                if(ae != null)
                {
                        csHandle.SetErrno(errno);
                        throw ae;
                }

                return;
        }

        /*
	 * we need to override this to remember our deps
	 */
	public void getAssetDependencies(
		AssetList		                assetDeps,
		ComplexAsset assetToCheck
	) throws AssetException
	{
                IList                           rels;

                // Adds dependencies from both rulesets, each with its map, before walking the
                // override rows. A promotion therefore depends on whatever its rules reference as
                // well as on its override assets.
                PromotionInstance            pgi = (PromotionInstance) assetToCheck;

                addRulesetDependencies(pgi.get("ruleset"),
                        pgi.getRatingRulesetMap(), assetDeps);
                addRulesetDependencies(pgi.get("discruleset"),
                        pgi.getDiscountRulesetMap(), assetDeps);

                String          assetID = pgi.getAssetID();

                rels = pgi.getAllOverrideRelationships(null);

                try
                {
                        String                  assetType, recoType;
                        String                  relID, recoID;

                        int                             i;
                        for(i = 0;rels.moveToRow(3, i + 1);i++)
                        {
                                assetType = rels.getValue(
                                                        PromotionManager.ASSETTYPE);
                                assetID = rels.getValue(
                                                        PromotionManager.ASSETID );
                                // If either assettype or assetid is empty, the row is treated as a
                                // wildcard trigger and adds no dependency for that pair.
                                if(assetType.length() == 0 ||
                                                assetID.length() == 0)
                                {
                                        // wildcard asset; no dep
                                }
                                else    // not wildcard
                                {
                                        // Every dependency added in this loop carries the same "E"
                                        // tag.
                                        ComplexAsset.addToDepList(csHandle, assetDeps,
                                                assetType, assetID, "E");
                                }
                                recoType = rels.getValue(
                                                PromotionManager.RECOMMENDEDASSETTYPE);
                                recoID = rels.getValue(
                                                PromotionManager.RECOMMENDEDASSETID);
                                // The recommended asset is always added, because MapOverrides only
                                // stores rows whose recommended asset is legal.
                                ComplexAsset.addToDepList(csHandle, assetDeps,
                                        recoType, recoID, "E");

                                /*
                                 * Do not forget to depend on the Advanced
                                 * Collection asset from which the recommended
                                 * assets were picked.
                                 */
                                relID = rels.getValue(
                                                PromotionManager.RELATIONSHIPID);
                                ComplexAsset.addToDepList(csHandle, assetDeps,
                                        "AdvCols", relID, "E");
                        }
                }
                catch(NoSuchFieldException e)
                {
                        // this op also destroys exception class info
                        csHandle.SetErrno(-13050);
                        throw new AssetException("Missing field: "
                                                 + e.getMessage());
                }

                return;
        }

        // add a dep on itself if there is a rule & on AdvCols if
        // overrides
        public void listAssetReferers(
                String      assetType,
                String      assetID,
                FTValList   referringAssets)
                throws AssetException
        {
                // Only an AdvCols asset can be the relationship of an override row, so the
                // relationship lookup is skipped for every other type.
                if(assetType.equals("AdvCols"))
                {
                        overrides.addRelationship(referringAssets, assetType,
                                                  assetID);
                }

                ArrayList            types = new ArrayList();
                ArrayList            ids = new ArrayList();

                // Wraps the single asset in one-element lists so it can go through the same batch
                // query that getAssetsReferringToAssets uses.
                types.add(assetType);
                ids.add(assetID);
                addRulesetReferrers(referringAssets, types, ids);
                // Then finds override rows that name this asset as a trigger or a recommendation.
                // The parent adds its own referrers last.
                overrides.addAssetRef(referringAssets, assetType, assetID);
                super.listAssetReferers(assetType, assetID, referringAssets);
        }

        public void getAssetsReferringToAssets(
                        Hashtable               assets,
                        FTValList               referringAssets
                )              throws AssetException
        {
                /*
                 * Collect the promotions that refer to the given assets,
                 * looking them up in batches of 100 ids.
                 */
                int                                     countAC = 0, countRefs = 0;
                // The Hashtable maps asset ID to asset type. Three batches are filled in one pass:
                // ruleset lookups for every asset, relationship lookups for AdvCols assets only,
                // and asset-reference lookups for every asset. Each batch is flushed at 100 IDs.
                // For example, 250 non-AdvCols assets give ruleset and reference batches of 100,
                // 100 and 50.
                StringBuffer                            sbAC = new StringBuffer();
                StringBuffer                            sbRefs = new StringBuffer();

                ArrayList            types = new ArrayList();
                ArrayList            ids = new ArrayList();

                Enumeration                             enoom = assets.keys();
                while(enoom.hasMoreElements())
                {
                        String          assetID = (String) enoom.nextElement();
                        String          assetType = (String) assets.get(assetID);

                        // Flushes before adding the next ID, so no batch ever holds more than 100
                        // entries. The flushed lists are cleared and reused.
                        if(ids.size() == 100)
                        {
                                addRulesetReferrers(referringAssets, types, ids);
                                ids.clear();
                                types.clear();
                        }
                        ids.add(assetID);
                        types.add(assetType);
                        if(assetType.equals("AdvCols"))
                        {
                                // AdvCols IDs gather in their own comma-separated string, counted
                                // separately from the other batches.
                                if(countAC == 100)
                                {
                                        addACReferers(referringAssets, sbAC.toString());
                                        sbAC = new StringBuffer();
                                        countAC = 0;
                                }
                                // A comma goes in only between IDs, so "a,b,c" has no leading or
                                // trailing separator.
                                if(countAC > 0)
                                {
                                        sbAC.append(",");
                                }
                                sbAC.append(assetID);
                                countAC += 1;
                        }
                        // The reference batch includes every asset, AdvCols assets among them, and
                        // is flushed on its own count.
                        if(countRefs == 100)
                        {
                                addRefReferrers(referringAssets, sbRefs.toString());
                                sbRefs = new StringBuffer();
                                countRefs = 0;
                        }
                        if(countRefs > 0)
                        {
                                sbRefs.append(",");
                        }
                        sbRefs.append(assetID);
                        countRefs += 1;
                }

                // flush the remaining batches
                if(types.size() > 0)
                {
                        // Sends the last partial batches. The size and count checks mean an empty
                        // Hashtable runs none of these queries.
                        addRulesetReferrers(referringAssets, types, ids);
                }
                if(countAC > 0)
                {
                        addACReferers(referringAssets, sbAC.toString());
                }
                if(countRefs > 0)
                {
                        addRefReferrers(referringAssets, sbRefs.toString());
                }

                // The parent's referrer lookup runs after all promotion-specific ones, adding to
                // the same list.
                super.getAssetsReferringToAssets(assets, referringAssets);
                return;
        }

        protected void addRulesetReferrers(
                        FTValList               referringAssets,
                        ArrayList            types,
                        ArrayList            ids
                )              throws AssetException
        {
                // Both arrays are sized from types, so callers must pass ids with at least as many
                // entries. The two callers add to both lists in step.
                String[]                                typesArray = new String[types.size()];
                String[]                                idsArray = new String[types.size()];

                int                                     i;

                for(i = 0;i < typesArray.length;i++)
                {
                        typesArray[i] = (String) types.get(i);
                        idsArray[i] = (String) ids.get(i);
                }

                IQuery                            innerQuery;
                // The extension builds the inner query that finds ruleset rows referring to any of
                // these type and ID pairs.
                innerQuery = extension.buildReferenceQuery(typesArray, idsArray);

                // The alias is built once and reused in the table name, in the correlation inside
                // the exists clause, and in the selected column.
                CompositeString                talias = new CompositeString(new CompositeStringBuffer().append("t").appendReference(0));

                CompositeString                tableName = new CompositeString(new CompositeStringBuffer().append(assetPrimaryTableName).append(" ").append(talias));
                // Leaves out rows whose status is "VO". The EXISTS clause ties each primary-table
                // id to the assetid column of the inner query, so only promotions whose rulesets
                // reference one of the given assets match.
                CompositeString                constraints = new CompositeString(new CompositeStringBuffer().append(
                                                                "status").append(" <> ").append(quoteSQLString("VO")).append(" AND ").append(
                                                                innerQuery.getExistsClause(
                                                                        new CompositeString(new CompositeStringBuffer().append(talias).append(".").append(
                                                                                "id")),
                                                                        "assetid")));

                BetterSimpleQuery sq = new BetterSimpleQuery(false,
                                tableName,
                                constraints,
                                1);
                sq.addColumn("id",
                                        new CompositeString(new CompositeStringBuffer().append(talias).append(".").append("id")));
                // The query text selects only the id column.
                String                      theQuery = sq.getQueryString(
                                                new String[]{"id"},
                                                null,
                                                null,
                                                true);

                // Each matching promotion ID is recorded with the primary table name as its value,
                // which identifies it as a promotion referrer.
                IList                 result = QuerySQL(theQuery, false);

                try
                {
                        String                          assetID;

                        for(i = 0;result.moveToRow(3, i + 1);
                                        i++)
                        {
                                assetID = result.getValue(
                                                        "id");
                                referringAssets.setValString(assetID,
                                                assetPrimaryTableName);
                        }
                }
                catch(NoSuchFieldException e)
                {
                        e.printStackTrace();
                        csHandle.SetErrno(-13050);
                        // Uses the same missing-column handling as the other methods, but this
                        // time through the two-argument AssetException constructor with false.
                        throw new AssetException("Missing field: "
                                                 + e.getMessage(), false);
                }
        }

        protected void addACReferers(
                FTValList               referringAssets,
                String                  stringIDList
        )   throws AssetException
        {
                // Hands the comma-separated AdvCols IDs to the override table. It adds the
                // promotions whose rows use those IDs as the relationship.
                overrides.addRelationships(referringAssets, stringIDList);
        }

        protected void addRefReferrers(
                FTValList               referringAssets,
                String                  stringIDList
        )   throws AssetException
        {
                // Hands the comma-separated IDs to the override table. It adds the promotions
                // whose rows name any of them as an asset reference.
                overrides.addAssetRefs(referringAssets, stringIDList);
        }

        public void removeAssetDependency(String assetType, String assetID)
                        throws AssetException
        {
                // Mirrors listAssetReferers. The relationship is cleared only for an AdvCols
                // asset, the asset reference is cleared for any type, and the parent runs last.
                if(assetType.equals("AdvCols"))
                {
                        overrides.clearRelationship(assetType, assetID);
                }
                overrides.clearAssetRef(assetType, assetID);
                super.removeAssetDependency(assetType, assetID);
        }

	/*
	 * Find which of the given relationships are overridden by
	 * promotions, without needing an instance.
	 */
	public ITypedQueryList getOverriddenRelationships(
		IList		                potentialRelationships,
		String	                    event
	) throws NoSuchFieldException, AssetException
	{
		// Needs no instance. The override table answers directly from its stored rows for the
		// given event.
		return overrides.findRelationships(potentialRelationships, event);
	}

	public ITypedQueryList getRelationshipTargets(
		IList		                sources,
		ITypedQueryList		overriddenRelationships,
		String	                    event
	) throws NoSuchFieldException, AssetException
	{
		// Also answered by the override table from the sources and from relationships already
		// found by getOverriddenRelationships.
		return overrides.findRelationshipTargets(sources,
                                overriddenRelationships, event);
	}

        // find the discount rulesets.  input is a list of promo assetIDs
        public IQueryList getDiscountRulesetIDs(
                IQueryList                      promotionQuery
        ) throws NoSuchFieldException, AssetException
        {
                // The extension table maps the promotion IDs in the query onto their discount
                // ruleset IDs.
                return extension.getDiscountRulesetIDs(promotionQuery);
        }

        /**
         * Returns the query list of all promotions.
         */
        public IQueryList getAllPromotions() throws AssetException
        {
                // Passes null to the parent's query-list builder.
                return this.getAssetQueryList(null);
        }

        /**
         * Returns the rating ruleset ids for the given promotions.
         */
        public IQueryList getRulesetIDs(
                        IQueryList      promotionQuery
                )              throws AssetException, NoSuchFieldException
        {
                // The rating-ruleset counterpart of getDiscountRulesetIDs, answered from the same
                // extension table.
                return extension.getRulesetIDs(promotionQuery);
        }

        public IQueryList getPotentialPromotions(String assetID)
                        throws
                        AssetException
        {
                // The override table looks up the promotions whose rows involve this asset ID.
                return overrides.getPotentialPromotions(assetID);
        }

        public IQueryList getRulesetEncoding(IQueryList promotionQuery)
                        throws
                        NoSuchFieldException, AssetException
        {
                // The extension table returns the ruleset encoding for the given promotions.
                return extension.getRulesetEncoding(promotionQuery);
        }

        // searching on the promotion-specific attributes is not supported
        public boolean buildSearch(String assetSubType,
                                SearchObject so,
                                String primaryAlias,
                                String joinPrefix,
                                FTValList searchAttrs,
                                boolean reverseAttributeList)
                                        throws AssetException
        {
                // Returns false if the parent refuses the search. It also returns false when any
                // of Overrides, Goals, ruleset or discruleset is enabled in the search attributes,
                // taking reverseAttributeList into account. It returns true only when none of the
                // four is involved.
                if (!super.buildSearch(assetSubType, so, primaryAlias, joinPrefix,
                                searchAttrs, reverseAttributeList))
                {
                        return false;
                }

                if (ComplexAsset.isAttrEnabled(searchAttrs,
                                                reverseAttributeList,
                                                "Overrides"))
                {
                        return false;
                }

                if (ComplexAsset.isAttrEnabled(searchAttrs,
                                                reverseAttributeList,
                                                "Goals"))
                {
                        return false;
                }

                if (ComplexAsset.isAttrEnabled(searchAttrs,
                                                reverseAttributeList,
                                                "ruleset"))
                {
                        return false;
                }

                if (ComplexAsset.isAttrEnabled(searchAttrs,
                                                reverseAttributeList,
                                                "discruleset"))
                {
                        return false;
                }

                return true;
        }

        public IAssetTypeProperties getAssetTypeProperties() throws AssetException
    {
        // Marks promotions as a core asset type with no subtypes, no template rendering and no
        // preview.
        IAssetTypeProperties         props = new AssetTypeProperties();

        props.setCanAddSubtypes(false);
        props.setRenderUsingTemplate(false);
        props.setCanPreview(false);
        props.setIsCoreAssetType(true);
        return props;
    }

    /**
     * Deletes the given assets, then the extension, goal and override
     * data they own.
     *
     * @param assetids the assets to delete.
     * @exception AssetException if there is an error deleting the asset data.
     */
    public void deleteassetsNoLocks ( Map assetids ) throws AssetException {
        // The parent deletes the assets first. Rows owned by the same IDs are then removed from
        // the extension, goal and override tables, in that order. The parent is not undone if a
        // later step throws.
        super.deleteassetsNoLocks(assetids);
        extension.deleteOwners(assetids);
        goals.deleteOwners(assetids);
        overrides.deleteOwners(assetids);
    }


    //ATTRIBUTEDEFS
    protected   List<AttributeDef>  getAttributesDefinitions(String subType) {
        // Builds six definitions: Overrides, Goals, ruleset, discruleset, rulesetmap and
        // discrulesetmap. The list passes through cloneAttributeDefList before it is returned. If
        // a builder throws, the definitions already added are still returned.
        List<AttributeDef> ret = new ArrayList<AttributeDef>();
        try {
            ret.add(_getOverridesAttributeDef());
            ret.add(_getGoalsAttributeDef());
            ret.add(_getPromotionRulesetAttributeDef());
            ret.add(_getDiscountRulesetAttributeDef());
            ret.add(_getPromotionRulesetMapValsAttributeDef());
            ret.add(_getDiscountRulesetMapValsAttributeDef());
        } catch (Exception ex) {

        }
        return cloneAttributeDefList(ret);
    }

    private AttributeDef  _getOverridesAttributeDef() {
        // Matches the Overrides row in inspect: confidence is a float limited to 0.0 to 1.0, the
        // relationship may only reference AdvCols, and the recommended asset may be of any type.
        AttributeDef confidenceDef = new AttributeDefImpl("confidence", "", AttributeTypeEnum.FLOAT, true);
        AttributeDefProperties confidenceProps = new AttributeDefProperties();
        confidenceProps.setStartEnum(0.0);
        confidenceProps.setEndEnum(1.0);
        confidenceDef.setProperties(confidenceProps);
        Map<String,String> assetRefMap = new HashMap<String,String>();
        assetRefMap.put("AdvCols", "");
        AttributeDefProperties props = new AttributeDefProperties();
        props.setAssetRef(assetRefMap);
        props.setEditable(false);
        AttributeDef relationshipidDef = new AttributeDefImpl("relationshipid", "", AttributeTypeEnum.ASSET, true);
        relationshipidDef.setProperties(props);
        Map<String,String> assetRMap = new HashMap<String,String>();
        assetRMap.put(AttributeDefProperties.ANYTYPE, "");
        AttributeDefProperties assetProps = new AttributeDefProperties();
        assetProps.setAssetRef(assetRMap);
        assetProps.setEditable(false);
        AttributeDef recommendedassetidDef = new AttributeDefImpl("recommendedassetid", "", AttributeTypeEnum.ASSET, true);
        recommendedassetidDef.setProperties(assetProps);
        // The outer assetid definition carries this inner any-type asset definition through
        // setAssetid. Unlike its siblings, the inner definition has "assetid" as its second
        // argument.
        AttributeDef assetId = new AttributeDefImpl("assetid", "assetid", AttributeTypeEnum.ASSET, true);
        AttributeDefProperties aProps = new AttributeDefProperties();
        Map<String,String> assetidRMap = new HashMap<String,String>();
        assetidRMap.put(AttributeDefProperties.ANYTYPE, "");
        aProps.setAssetRef(assetidRMap);
        assetId.setProperties(aProps);
        AttributeDefProperties assetidProps = new AttributeDefProperties();
        assetidProps.setAssetid(assetId);
        assetidProps.setEditable(false);
        AttributeDef assetidDef = new AttributeDefImpl("assetid", "", AttributeTypeEnum.ASSET, true);
        assetidDef.setProperties(assetidProps);
        // Both type columns are capped at 32 characters, the same limit that inspect declares.
        AttributeDef assettypeDef = new AttributeDefImpl("assettype", "", AttributeTypeEnum.STRING, false);
        AttributeDefProperties assetTypeMap = new AttributeDefProperties();
        assetTypeMap.setSize(32);
        assettypeDef.setProperties(assetTypeMap);
        AttributeDef recommendedassettypeDef = new AttributeDefImpl("recommendedassettype", "", AttributeTypeEnum.STRING, false);
        AttributeDefProperties recommendedassetTypeMap = new AttributeDefProperties();
        recommendedassetTypeMap.setSize(32);
        recommendedassettypeDef.setProperties(recommendedassetTypeMap);
        Map<String, AttributeDef> rMap = new HashMap<String, AttributeDef>();
        rMap.put("confidence", confidenceDef);
        rMap.put(PromotionManager.RELATIONSHIPID, relationshipidDef);
        rMap.put(PromotionManager.RECOMMENDEDASSETID, recommendedassetidDef);
        rMap.put(PromotionManager.ASSETID, assetidDef);
        rMap.put(PromotionManager.ASSETTYPE, assettypeDef);
        rMap.put(PromotionManager.RECOMMENDEDASSETTYPE, recommendedassettypeDef);
        AttributeDefProperties rAttProps = new AttributeDefProperties();
        // The row map becomes a multi-valued, editable list that may be empty, marked as a
        // metadata attribute.
        rAttProps.setEditable(true);
        rAttProps.setMinElementCount(0);
        rAttProps.setDataMap(rMap);
        rAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        AttributeDef attdef = new AttributeDefImpl("Overrides",
                                               "",
                                               AttributeTypeEnum.LIST, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(rAttProps);
        return attdef;
    }

    private AttributeDef  _getGoalsAttributeDef() {
        // One string field of up to 255 characters per row, matching the inspect descriptor for
        // Goals.
        AttributeDef goalDef = new AttributeDefImpl("goal", "", AttributeTypeEnum.STRING, false);
        AttributeDefProperties goalTypeMap = new AttributeDefProperties();
        goalTypeMap.setSize(255);
        goalDef.setProperties(goalTypeMap);
        Map<String, AttributeDef> rMap = new HashMap<String, AttributeDef>();
        rMap.put("goal", goalDef);
        AttributeDefProperties rAttProps = new AttributeDefProperties();
        rAttProps.setEditable(true);
        rAttProps.setMinElementCount(0);
        rAttProps.setDataMap(rMap);
        rAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        AttributeDef attdef = new AttributeDefImpl("Goals",
                                               "",
                                               AttributeTypeEnum.LIST, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(rAttProps);
        return attdef;
    }

    private  AttributeDef _getPromotionRulesetAttributeDef() {
        // The enum data has a single key, "rating", the same tag that inspect gives the ruleset
        // entry.
        Map<String,String> en = new HashMap<String,String>();
        en.put("rating","");
        AttributeDefProperties.EnumData enumData =
            new AttributeDefProperties.EnumData(null, en);
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEnumData(enumData);
        props.setEditable(true);
        AttributeDef attdef = new AttributeDefImpl("ruleset",
                                               "",
                                               AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;
    }

    private  AttributeDef _getDiscountRulesetAttributeDef() {
        // Same shape as the rating ruleset def, with "discount" as the only enum key, matching
        // inspect's discruleset tag.
        Map<String,String> en = new HashMap<String,String>();
        en.put("discount","");
        AttributeDefProperties.EnumData enumData =
            new AttributeDefProperties.EnumData(null, en);
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEnumData(enumData);
        props.setEditable(true);
        AttributeDef attdef = new AttributeDefImpl("discruleset",
                                               "",
                                               AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;
    }

    private  AttributeDef _getDiscountRulesetMapValsAttributeDef() {
        // Each element of discrulesetmap is a struct named "Ruleset Map" with a key of up to 64
        // characters, and a type, a value and an asset reference, each of up to 255.
        AttributeDef keyDef = new AttributeDefImpl("key", "", AttributeTypeEnum.STRING, true);
        AttributeDefProperties keyProps = new AttributeDefProperties();
        keyProps.setSize(64);
        keyDef.setProperties(keyProps);
        AttributeDef typeDef = new AttributeDefImpl("type", "", AttributeTypeEnum.STRING, false);
        AttributeDefProperties typeProps = new AttributeDefProperties();
        typeProps.setSize(255);
        typeDef.setProperties(typeProps);
        AttributeDef valueDef = new AttributeDefImpl("value", "", AttributeTypeEnum.STRING, false);
        AttributeDefProperties valueProps = new AttributeDefProperties();
        valueProps.setSize(255);
        valueDef.setProperties(valueProps);
        AttributeDef assetDef = new AttributeDefImpl("asset", "", AttributeTypeEnum.ASSETREFERENCE, false);
        AttributeDefProperties assetProps = new AttributeDefProperties();
        assetProps.setSize(255);
        assetDef.setProperties(assetProps);
        Map<String,AttributeDef> attMap = new HashMap<String,AttributeDef>();
        attMap.put("key",keyDef);
        attMap.put("type",typeDef);
        attMap.put("value",valueDef);
        attMap.put("asset",assetDef);
        AttributeDef structDef = new AttributeDefImpl("Ruleset Map", AttributeTypeEnum.STRUCT);
        AttributeDefProperties structProps = new AttributeDefProperties();
        structProps.setDataMap(attMap);
        structDef.setProperties(structProps);
        AttributeDefProperties mappingAttProps = new AttributeDefProperties();
        mappingAttProps.setEditable(Boolean.TRUE);
        mappingAttProps.setMinElementCount(0);
        mappingAttProps.setDataMap(Collections.singletonMap(structDef.getName(),structDef));
        mappingAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        AttributeDef attdef = new AttributeDefImpl("discrulesetmap", "", AttributeTypeEnum.ARRAY, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(mappingAttProps);
        return attdef;
    }

    private   AttributeDef _getPromotionRulesetMapValsAttributeDef() {
        // Built the same way as the discount map def. Only the outer attribute name, rulesetmap,
        // differs, so a change to one struct layout usually belongs in both.
        AttributeDef keyDef = new AttributeDefImpl("key", "", AttributeTypeEnum.STRING, true);
        AttributeDefProperties keyProps = new AttributeDefProperties();
        keyProps.setSize(64);
        keyDef.setProperties(keyProps);
        AttributeDef typeDef = new AttributeDefImpl("type", "", AttributeTypeEnum.STRING, false);
        AttributeDefProperties typeProps = new AttributeDefProperties();
        typeProps.setSize(255);
        typeDef.setProperties(typeProps);
        AttributeDef valueDef = new AttributeDefImpl("value", "", AttributeTypeEnum.STRING, false);
        AttributeDefProperties valueProps = new AttributeDefProperties();
        valueProps.setSize(255);
        valueDef.setProperties(valueProps);
        AttributeDef assetDef = new AttributeDefImpl("asset", "", AttributeTypeEnum.ASSETREFERENCE, false);
        AttributeDefProperties assetProps = new AttributeDefProperties();
        assetProps.setSize(255);
        assetDef.setProperties(assetProps);
        Map<String,AttributeDef> attMap = new HashMap<String,AttributeDef>();
        attMap.put("key",keyDef);
        attMap.put("type",typeDef);
        attMap.put("value",valueDef);
        attMap.put("asset",assetDef);
        AttributeDef structDef = new AttributeDefImpl("Ruleset Map", AttributeTypeEnum.STRUCT);
        AttributeDefProperties structProps = new AttributeDefProperties();
        structProps.setDataMap(attMap);
        structDef.setProperties(structProps);
        AttributeDefProperties mappingAttProps = new AttributeDefProperties();
        mappingAttProps.setEditable(Boolean.TRUE);
        mappingAttProps.setMinElementCount(0);
        mappingAttProps.setDataMap(Collections.singletonMap(structDef.getName(),structDef));
        mappingAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        AttributeDef attdef = new AttributeDefImpl("rulesetmap", "", AttributeTypeEnum.ARRAY, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(mappingAttProps);
        return attdef;
    }
}
