package com.zalralix.gator.assetset;

/**
 * Object to hold information about each attribute type in a
 * formgroup.
 * For each attribute type this object holds the varname (eg,
 * assetID), the ordering of the attribute in the group, and
 * the type of the attribute.
 */
public class AttrDescObject {
    /**
     * These fields are set only in the constructor and have no setters.
     */
    private String varName;
    private int ordering;
    private int type;

    public AttrDescObject (String varName, int ordering, int type) {
        this.varName = varName;
        this.ordering = ordering;
        this.type = type;
    }
    public String getVarName() {
        return varName;
    }
    public int getOrdering() {
        return ordering;
    }
    public int getType() {
        return type;
    } 
}
