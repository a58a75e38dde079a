package com.zalralix.gator.interfaces;

/**
 * <br>IHasDescendants implements the datatable interface
 * looking for asset types found in an asset group
 */

public interface IHasDescendantConstraint extends IAssetConstraint
{
	
	
}
