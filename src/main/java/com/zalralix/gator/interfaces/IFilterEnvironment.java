/*
 * Environment a filter runs in. It exposes an ICS, returns attribute, group and group type
 * identifiers for String values, and reports the attribute, filter and group type types. All
 * methods but getICS can throw AssetException.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public interface IFilterEnvironment
{
	public ICS getICS();

	public String getAttributeIdentifier(String value) throws AssetException;
	public String getGroupIdentifier(String value1, String value2) throws AssetException;
	public String getGroupTypeIdentifier(String value1, String value2) throws AssetException;

	public String getAttributeType() throws AssetException;
	public String getFilterType() throws AssetException;
	public String getGroupTypeType(String assetType) throws AssetException;
}
