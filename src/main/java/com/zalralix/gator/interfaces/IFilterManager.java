/*
 * Declares named-filter upkeep: list all filters, load one by name, add one with locale, method
 * and description, or delete one, each throwing AssetException.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface IFilterManager
{
	IList findFilters() throws AssetException;
	IFilter loadFilter( String name ) throws AssetException;
	void add( String name, String locale, String method, String description ) throws AssetException;
	void delete( String name ) throws AssetException;
}
