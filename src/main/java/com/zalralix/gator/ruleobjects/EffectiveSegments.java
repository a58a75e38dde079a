package com.zalralix.gator.ruleobjects;

/**
 * This is the table of segments for an engine session. It gets an assetid-only
 * list of segments and stores them in a TightlyBackedObject.
 * 
 * 
 */
public class EffectiveSegments extends ObjectTable {

}
