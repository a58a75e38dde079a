package com.zalralix.gator.interfaces;

/**
 * <code>IAttrSQLContraint</code> is a constraint on the value of an attribute 
 * of an asset.
 * <p>
 * The SQL constraint is of the form( select assetid from table where 
 * ( columnNameX operator constantValue ) )
 * </p>
 * @see IAttrConstraint
 * 
 */
public interface IAttrSQLConstraint extends IAttrConstraint
{
  /**
   * Set whether the comparison should be case insensitive
   * 
   */
  public void setCaseInsensitive(boolean includeIt);

  /**
   * Returns the case insensitivity setting.
   * 
   * @return indicator of whether the search should be case insensitive.
   */
  public boolean getCaseInsensitive();

  /** Returns whether only the immediate children of the given asset should be
   * considered in the constraint, or all sub children (recursively).
   *
   */
   public boolean getImmediateOnly();

}
