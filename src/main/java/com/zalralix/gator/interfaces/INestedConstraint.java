/*
 * A constraint that also exposes an ISearchState through a getter.
 */
package com.zalralix.gator.interfaces;

public interface INestedConstraint extends IConstraint
{
    ISearchState getSearchState();
}
