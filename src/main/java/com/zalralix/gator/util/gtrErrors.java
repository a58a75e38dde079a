/*
 * Extends the inherited error-code set with negative codes for this module, numbered downward from
 * gatorErrorBase. The first code equals the base, and each later one is one lower, so a code added
 * after noExternalRow would take -13115.
 */
package com.zalralix.gator.util;

/**
 *  This class contains all the currently defined error codes
 *
 */
public class gtrErrors extends com.zalralix.assetframework.util.gtrErrors
{
    /**
     * The Content Catalog error code base
     */

    public static final int gatorErrorBase=-13100;
    /**
     * Holds the same value as gatorErrorBase, so a comparison against the base also matches this
     * code.
     */
    public static final int commerceError=-13100;
    public static final int relationshipError=-13101;
    public static final int attributeError=-13102;
    public static final int xmlParsingError=-13103;
    public static final int noIndexForAttribute=-13104;
    public static final int illegalExternalOperation=-13105;
    public static final int invalidInputList=-13106;
    public static final int mergeFailed=-13107;
    public static final int mergeImpossible=-13108;
    public static final int negativePrice=-13109;
    public static final int noSuchCart=-13110;
    public static final int cartSetCorrupted=-13111;
    public static final int invalidQuantity=-13112;
    public static final int circularParentStructure=-13113;
    public static final int noExternalRow=-13114;
}
