/*
 * Holds the string keys under which schema datum fields are looked up, as public static final
 * constants; the class has no state or methods.
 */
package com.zalralix.gator.scalardatums;

/**
Holds common constants for resolving schema datums.
*/
public class Schema {
    // attribute related or asset attribute related: general
    public static final String DAttrName = "attrname";
    public static final String DType = "type";
    public static final String DLength = "length";
    public static final String DNullAllowed = "nullallowed";
    public static final String DDefault = "defaultval";
    public static final String DCategory = "category";
    public static final String DConstraintType = "constrainttype";
    /**
     * Each range bound has its own key, so a lower bound and an upper bound are looked up
     * separately.
     */
    public static final String DLowerRangeValue = "lowerrange";
    public static final String DUpperRangeValue = "upperrange";
    public static final String DAssetType = "assettypename";
    /**
     * This key string differs from DAttrName's, so the two constants cannot be used in place of
     * each other.
     */
    public static final String DAttributeName = "attributename";
    public static final String DEnumPostfix = "Values";
}
