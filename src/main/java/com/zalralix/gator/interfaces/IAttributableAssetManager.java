/*
 * Declares the operations of a manager for assets that carry attributes. It names the asset type
 * of its attributes, creates and deletes filters and attributes by name, and fills attribute
 * values from parents. It also checks whether any attribute values exist. Every method except
 * getAttributeAssetType can throw AssetException, and the three parent-based setters also declare
 * NoSuchFieldException.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;

public interface IAttributableAssetManager
{
	public String getAttributeAssetType();

	public void createFilter(String attributeName, String filterName) throws AssetException;
	public void deleteFilter(String attributeName, String filterName) throws AssetException;

	public void createAttribute(String attributeName, String name) throws AssetException;
	public void deleteAttribute(String attributeName, String name) throws AssetException;
	public void reassessAttribute(String attributeName, String name) throws AssetException;

	/**
	 * Sets one attribute name from one IListBasic, while the setAttributesFromParent overloads
	 * below take arrays of names and IListBasic values plus a setNullValues flag.
	 */
	public void setAttributeFromParent(IList assets, String assetType, String attributeName, IListBasic referenceAttributes) 
		throws AssetException, NoSuchFieldException;
	public void setAttributesFromParent(IList assets, String assetType, String[] attribute1names, IListBasic[] referenceAssets, boolean setNullValues)  
		throws AssetException, NoSuchFieldException;
	/**
	 * Overload taking a single asset as a String instead of an IList of assets; the other
	 * parameters match in type.
	 */
	public void setAttributesFromParent(String asset, String assetType, String[] attributeNames, IListBasic[] parents, boolean setNullValues) 
		throws AssetException, NoSuchFieldException;

	public boolean checkAnyAttributeValues(String attributeAttributeName, String fieldName) throws AssetException;
}
