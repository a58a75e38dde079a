package com.zalralix.gator.interfaces;

/**
* <code>IAssetConstraint</code> is a constraint on asset type and id.
*
* @see         IConstraint
* 
*/
public interface IAssetConstraint extends IConstraint
{
  /**
  * Return the asset type to be used.
  *
  * @return the asset type 
  */

  String getAssetTypeName();
  
  /**
  * Returns the assetid whose list of children is to be constrained by this constraint.
  * This method will return null if the list of children of more than one assetid is to
  * be constrained. That occurs when the results of a query are to be used as the set of
  * assets to be constrained.
  *
  * @return assetid whose children are to be constrained.
  */
  
  String getAssetID();

  /** Returns whether only the immediate children of the given asset should be
   * considered in the constraint, or all sub children (recursively).
   *
   */
   boolean getImmediateOnly();
}
