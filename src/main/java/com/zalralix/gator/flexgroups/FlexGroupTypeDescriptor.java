/*
 * Keeps a group asset type's links to its template, attribute and filter types alongside the base
 * type description. read fills them from the first row the group type manager returns for this
 * type, and save writes all three back after the base save. getDependencies hands the same values
 * out as a list, so a missing filter type shows up there as a null entry.
 */
package com.zalralix.gator.flexgroups;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAssetTypeDescriptor;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IFlexGroupTypeManager;

import java.util.Arrays;
import java.util.List;

// ======================================
// Group asset type descriptor.
// ======================================
public class FlexGroupTypeDescriptor extends ComplexAssetTypeDescriptor
{
	protected String template=null;
	protected String attr=null;
	protected String filter=null;
	
	// ======================================
	public FlexGroupTypeDescriptor(String typename)
	{
		super(typename);
	}
	public List<String> getDependencies()
	{
		return Arrays.asList(new String[]{attr,filter,template});
	}
	// ======================================
	public void read(ICS ics) throws AssetException
	{
		super.read(ics);
		IFlexGroupTypeManager fatm=FlexTypeManagerFactory.getFlexGroupTypeManager(ics);
		IList x=fatm.getAll(getAssetType());
		try {
		x.moveToRow(3,1);
		   template=x.getValue("templatetype");
		   attr=x.getValue("attributetype");
		   filter=x.getValue("filtertype");
		   // An empty filter name counts as no filter, so later code only needs a null test.
		   if (filter!=null && filter.length()==0) filter=null;
		}
		catch(NoSuchFieldException e) {
			e.printStackTrace();
			ics.SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}
	}
	// ======================================
	public void save(ICS ics) throws AssetException
	{
		super.save(ics);		
		IFlexGroupTypeManager fatm=FlexTypeManagerFactory.getFlexGroupTypeManager(ics);
		fatm.update(getAssetType(),template,attr,filter);
	}
	// ======================================
}
