package com.zalralix.gator.ruleobjects;

public class InputListGenerator extends Generator {

    /** Pass in the name of the relationship
     * which created this object. */
    public InputListGenerator(String relID) {
        // Engine name is "InputListGenerator:" + relID.
        super("InputListGenerator", relID);
    }

}
