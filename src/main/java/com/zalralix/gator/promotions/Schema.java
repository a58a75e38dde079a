/*
 * Names the two ruleset kinds and the postfixes appended to "prefix:" to name the override and
 * goal lists; PromotionInstance treats any ruleset name other than PromotionRuleset as discount.
 */
package com.zalralix.gator.promotions;

public class Schema {

    // Generic
    public static final String PromotionRuleset = "ruleset";
    public static final String PromotionRulesetMap = "rulesetmap";
    public static final String PromotionRuleset_id = "ruleset_id";
    public static final String DiscountRuleset = "discruleset";
    public static final String DiscountRulesetMap = "discrulesetmap";
    public static final String DiscountRuleset_id = "discruleset_id";


    // Overrides
    public static final String OverridesPostfix = "Overrides";


    // Goals
    public static final String GoalsPostfix = "Goals";
}
