/*
 * An attribute SQL constraint giving one attribute's lower and upper limits as strings, each with
 * a boolean equality flag.
 */
package com.zalralix.gator.interfaces;

public interface IRangeConstraint extends IAttrSQLConstraint
{
    String getAttributeName();
    String getLowerLimit();
    boolean getLowerLimitEqual();

    String getUpperLimit();
    boolean getUpperLimitEqual();
}
