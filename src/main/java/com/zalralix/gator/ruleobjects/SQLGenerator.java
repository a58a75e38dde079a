/*
 * Stores a list through Generator under the name "SQLGenerator" plus relationship id.
 */
package com.zalralix.gator.ruleobjects;

public class SQLGenerator extends Generator {

    public SQLGenerator(String relID) {
        super("SQLGenerator", relID);
    }

}
