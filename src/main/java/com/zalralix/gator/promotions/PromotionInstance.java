/*
 * Adds to VisitorAssetInstance a promotion's two rulesets (promotion, which is also exposed as
 * "rating", and discount), its override relationships and its goals, and extends each base
 * lifecycle step to cover them. copyFixAssetData, shareFixAssetData, serializeMe, deSerializeMe,
 * gather and scatter each call the superclass first and then handle the promotion ruleset before
 * the discount ruleset. serializeMe and deSerializeMe must keep the same order of writes and
 * reads. gather and scatter move overrides and goals through ICS lists named prefix, colon and
 * postfix. The other public methods hand straight off to the overrides, goals or ruleset helpers.
 */
package com.zalralix.gator.promotions;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.VisitorAssetInstance;
import com.zalralix.gator.interfaces.IPromotionInstance;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@SuppressWarnings("serial")
public class PromotionInstance extends VisitorAssetInstance implements IPromotionInstance {
    private static final long serialVersionUID = -3828795813309450320L;

    /** Stores the 'overrides'
     */
    protected PromotionOverridesC overrides = new PromotionOverridesC();


    /** Stores the goals
     */
    protected GoalsC goals = new GoalsC();

    /**
     * The "rating" accessors below read and write promotionRulesetMap, so rating and promotion
     * name the same ruleset.
     */
    protected RulesetMap promotionRulesetMap = new RulesetMap();
    protected RulesetMap discountRulesetMap = new RulesetMap();
    
    public PromotionInstance(ICS ics, String colName) {
        this(ics, colName, null);
    }

    public PromotionInstance(ICS ics, String colName, Long id) {
        super(ics, colName, id);

        // Both rulesets are initialized for every instance, including one built by the
        // two-argument constructor, which passes a null id.
        initializeRuleset(Schema.PromotionRuleset);
        initializeRuleset(Schema.DiscountRuleset);
    }
    
    /**
     * Any name other than Schema.PromotionRuleset, including an unknown one, selects the discount
     * map; a null name throws NullPointerException from equals.
     */
    protected RulesetMap getRulesetMap(String rulesetName) {
        if (rulesetName.equals(Schema.PromotionRuleset)) {
            return promotionRulesetMap;
        }
        else {
            return discountRulesetMap;
        }
    }
    
    /**
     * Uses the same selection rule as getRulesetMap, so an unknown name overwrites the discount
     * map.
     */
    protected void setRulesetMap(String rulesetName, RulesetMap rulesetMap) {
        if (rulesetName.equals(Schema.PromotionRuleset)) {
            promotionRulesetMap = rulesetMap;
        }
        else {
            discountRulesetMap = rulesetMap;
        }
    }

    public RulesetMap getRatingRulesetMap() {
        return promotionRulesetMap;
    }
    
    public void setRatingRulesetMap(RulesetMap rulesetMap) {
        promotionRulesetMap = rulesetMap;
    }

    /**
     * Clears the keys of the current map object instead of replacing it, so any code holding the
     * same map reference sees it emptied.
     */
    public void clearRatingRulesetMap() {
        promotionRulesetMap.clearKeys();
    }

    public RulesetMap getDiscountRulesetMap() {
        return discountRulesetMap;
    }

    public void setDiscountRulesetMap(RulesetMap rulesetMap) {
        discountRulesetMap = rulesetMap;
    }

    /**
     * Clears the discount map in place, in the same way.
     */
    public void clearDiscountRulesetMap() {
        discountRulesetMap.clearKeys();
    }


    public void copyFixAssetData(
            ICS ics, ComplexAsset src, IReplicate replicate) throws AssetException {
        super.copyFixAssetData(ics, src, replicate);
        // src must be a PromotionInstance; any other ComplexAsset makes this cast throw
        // ClassCastException.
        PromotionInstance pi = (PromotionInstance)src;
        copyFixRuleset(ics, Schema.PromotionRuleset, pi, replicate);
        copyFixRuleset(ics, Schema.DiscountRuleset, pi, replicate);
        // Goals are cloned rather than shared with src, while overrides are copied into this
        // instance's existing object, which copyFixData empties first.
        goals = (GoalsC) pi.goals.clone();
        overrides.copyFixData(ics, pi.overrides, replicate);
    }

    public boolean shareFixAssetData(
        ICS ics, IReplicate replicate) throws AssetException {
        // Only the superclass result is returned; the ruleset and override steps below don't
        // change rval.
        boolean rval = super.shareFixAssetData(ics, replicate);
        shareFixRuleset(ics, Schema.PromotionRuleset, replicate);
        shareFixRuleset(ics, Schema.DiscountRuleset, replicate);
        overrides.shareFixData(ics, replicate);
        return rval;
    }

    public void serializeMe(ObjectOutputStream os) throws IOException {
        super.serializeMe(os);
        // Write order is base data, promotion ruleset, discount ruleset, then a marker and the
        // overrides, then a marker and the goals; deSerializeMe reads in that same order, so a
        // change here must be made there too.
        serializeRuleset(Schema.PromotionRuleset, os);
        serializeRuleset(Schema.DiscountRuleset, os);

        // this extra writeObject is a marker that tells the reader
        // this format apart from the older serialized objects
        os.writeObject(new Boolean(true));
        overrides.writeObject(os);
        
        // This second marker plays the same role for goals.
        os.writeObject(new Boolean(true));
        goals.writeObject(os);
    }

    public void deSerializeMe(ObjectInputStream is) throws Exception {
        super.deSerializeMe(is);
        deserializeRuleset(Schema.PromotionRuleset, is);
        deserializeRuleset(Schema.DiscountRuleset, is);
        // Older streams hold a PromotionOverrides object at this point, which is converted. Newer
        // ones hold the Boolean marker, after which the PromotionOverridesC stream constructor
        // reads the versioned body.
        Object obj = is.readObject();
        if (obj instanceof PromotionOverrides) {
            overrides = new PromotionOverridesC((PromotionOverrides) obj);
        } else {
            overrides = new PromotionOverridesC(is);
        }

        // The same test applies to goals: a Goals object is converted, and anything else means
        // GoalsC reads its data from the stream.
        obj = is.readObject();
        if (obj instanceof Goals) {
            goals = new GoalsC((Goals) obj);
        } else {
            goals = new GoalsC(is);
        }
    }

    public void gather(ICS ics, String prefix, boolean blacklist, FTValList attrs) {
        super.gather(ics, prefix, blacklist, attrs);
        // List names are prefix, colon and postfix; for example prefix "p" reads the lists
        // "p:Overrides" and "p:Goals".
        String prefix2 = prefix + ":";
        if (isAttrEnabled(attrs, blacklist, Schema.OverridesPostfix)) {
            IList overList = ics.GetList(prefix2 + Schema.OverridesPostfix);
            // When the attribute is enabled, the old overrides are dropped even if no list is
            // registered, leaving an empty set. If a column is missing, the rows read before the
            // exception are kept.
            overrides = new PromotionOverridesC();
            if (overList != null) {
                try {
                    overrides.readList(overList);
                } catch (NoSuchFieldException e) { }
            }
        }
        if (isAttrEnabled(attrs, blacklist, Schema.GoalsPostfix)) {
            IList goalsList = ics.GetList(prefix2 + Schema.GoalsPostfix);
            // Goals follow the same replace-then-read rule as overrides.
            goals = new GoalsC();
            if (goalsList != null) {
                try {
                    goals.readList(goalsList);
                } catch (NoSuchFieldException e) { }
            }
        }
        gatherRuleset(ics, Schema.PromotionRuleset, prefix2, blacklist, attrs);
        gatherRuleset(ics, Schema.DiscountRuleset, prefix2, blacklist, attrs);
    }
    
    public void scatter(ICS ics, String prefix, boolean blacklist, FTValList attrs) {
        super.scatter(ics, prefix, blacklist, attrs);
        String prefix2 = prefix + ":";

        if (isAttrEnabled(attrs, blacklist, Schema.OverridesPostfix)) {
            // Registers under the same list names that gather reads; the null relationship id asks
            // getList for every relationship.
            ics.RegisterList(prefix2 + Schema.OverridesPostfix, overrides.getList(null));
        }
        if (isAttrEnabled(attrs, blacklist, Schema.GoalsPostfix)) {
            ics.RegisterList(prefix2 + Schema.GoalsPostfix, goals.getList());
        }
        scatterRuleset(ics, Schema.PromotionRuleset, prefix2, blacklist, attrs);
        scatterRuleset(ics, Schema.DiscountRuleset, prefix2, blacklist, attrs);
    }

    
    // Visitor
    public void getRatingRuleset(ICS ics, String ruleSetTitle) {
        getRuleset(ics, Schema.PromotionRuleset, ruleSetTitle);
    }

    public void setRatingRuleset(ICS ics, String ruleSetTitle) {
        setRuleset(ics, Schema.PromotionRuleset, ruleSetTitle);
    }

    public void getDiscountRuleset(ICS ics, String ruleSetTitle) {
        getRuleset(ics, Schema.DiscountRuleset, ruleSetTitle);
    }

    public void setDiscountRuleset(ICS ics, String ruleSetTitle) {
        setRuleset(ics, Schema.DiscountRuleset, ruleSetTitle);
    }


    // Overrides
    public void addOverrideRelationship(String overRel,
            String sourceType, String sourceID,
            String recType, String recID, double confidence) {
        overrides.add(overRel, sourceType, sourceID, recType, recID, confidence);
    }

    public void deleteOverrideRelationship(String overRel,
            String sourceType, String sourceID,
            String recType, String recID) {
        overrides.delete(overRel, sourceType, sourceID, recType, recID);
    }

    /**
     * A null overRel returns every relationship; an unknown one gives an empty list.
     */
    public IList getAllOverrideRelationships(String overRel) {
        return overrides.getList(overRel);
    }

    public void setAllOverrideRelationships(IList overList)
            throws NoSuchFieldException {
        // Like setAllGoals, this first drops every existing relationship, so the list replaces
        // rather than merges.
        overrides.clear(null);
        overrides.readList(overList);
    }

    public void clearAllOverrideRelationships(String overRel) {
        overrides.clear(overRel);
    }


    // Goals
    public void clearAllGoals() {
        goals.clear();
    }

    public int addGoal(String goal) {
        return goals.add(goal);
    }

    public void deleteGoal(int index) {
        goals.delete(index);
    }

    public void changeGoal(int index, String newGoal) {
        goals.change(index, newGoal);
    }

    public void setAllGoals(IList newGoalList)
        throws NoSuchFieldException {
        // If readList throws part way through, the old goals are already gone and only the rows
        // read so far remain.
        goals.clear();
        goals.readList(newGoalList);
    }

    public IList getAllGoals() {
        return goals.getList();
    }
}
