package com.zalralix.gator.interfaces;

/**
 * <br>IHasAncestor implements the datatable interface
 * looking for asset records which list
 * assets that have some ancestor-group 
 */

public interface IHasAncestorConstraint extends IAssetConstraint
{
	
	
}
