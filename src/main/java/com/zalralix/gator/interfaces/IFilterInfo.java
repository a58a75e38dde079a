/*
 * Declares lookups keyed by filter name: getFilters enumerates the filters, and each name keys
 * attribute, group and relationship queries in two forms.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

import java.util.Enumeration;

public interface IFilterInfo
{
	Enumeration getFilters();
	/**
	 * These IList forms declare AssetException; the IQueryList forms below declare no checked
	 * exception.
	 */
	IList getAttributeInfo( String filterName ) throws AssetException;
	IList getGroupInfo( String filterName ) throws AssetException;
	IList getRelationshipInfo( String filterName ) throws AssetException;

	IQueryList getAttributes( String filterName );
	IQueryList getGroups( String filterName );
	IQueryList getRelationships( String filterName );
	
}
