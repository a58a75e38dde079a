package com.zalralix.gator.ruleobjects;

/**
 * 
 * Used to store an ITypedQueryList in the engine.
 * 
 */
public class ManualGenerator extends Generator {
    /**
     * Pass in the name of the relationship which
     * created this object.
     */
    public ManualGenerator(String relID) {
        // Engine name is "ManualGenerator:" + relID.
        super("ManualGenerator", relID);
    }
}
