/*
 * String keys for field datum attributes, used as the names under which values are stored and,
 * after the caller's prefix and a colon, as request variable names read by gather and written by
 * scatter.
 */
package com.zalralix.gator.fielddatums;

/**
 * Names of the field datum attributes.
 */
public class Schema {
    public static final String DAttrName = "attrname";
    public static final String DType = "type";
    public static final String DLength = "length";
    public static final String DNullAllowed = "nullallowed";
    public static final String DDefault = "defaultval";
    public static final String DConstraintType = "constrainttype";
    public static final String DLowerRangeValue = "lowerrange";
    public static final String DUpperRangeValue = "upperrange";
    public static final String DAssetType = "assettypename";
    public static final String DAttributeName = "attributename";
    public static final String DSearchable = "searchable";
    public static final String DMustConstrain = "constraintrequired";
    /**
     * Unlike the other keys, this names the list of legal values that gather reads with GetList
     * and scatter registers with RegisterList, not a stored field value.
     */
    public static final String DLegalValues = "Values";
}
