/*
 * Describes the PageFilter type's table and declares one dependency, PageAttribute. That
 * dependency is only set once read has loaded the inherited descriptor data.
 */
package com.zalralix.gator.page;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.ComplexAssetTypeDescriptor;
import com.zalralix.basic.interfaces.AssetException;

import java.util.Collections;
import java.util.List;

public class PageFlexFilterTypeDescriptor extends ComplexAssetTypeDescriptor
{

	protected String attr;
	
	public PageFlexFilterTypeDescriptor(String typename)
	{
		super(typename);
		this.attr = null;
	}
	
	public List<String> getDependencies()
	{
		// Before read runs, attr is null, so the list then holds one null entry.
		return Collections.singletonList(this.attr);
	}		
	
	public void read(ICS ics) throws AssetException
	{
		super.read(ics);
		this.attr = "PageAttribute";
	}
	
	public void save(ICS ics) throws AssetException
	{
		super.save(ics);
	}	
}
