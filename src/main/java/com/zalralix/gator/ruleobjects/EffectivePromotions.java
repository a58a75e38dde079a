package com.zalralix.gator.ruleobjects;

/**
 * This is the table of promotions for an engine session. It gets an assetid-only
 * list of promotions and stores them in a TightlyBackedObject.
 *
 */
public class EffectivePromotions extends ObjectTable {
}
