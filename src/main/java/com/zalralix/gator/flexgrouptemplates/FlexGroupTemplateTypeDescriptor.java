/*
 * Keeps a template asset type's links to its attribute and filter types alongside the base type
 * description. read fills both from the first row the template type manager returns for this type,
 * turning an empty filter name into null. save writes them back after the base save, and
 * getDependencies returns them, so a missing filter shows up as a null entry.
 */
package com.zalralix.gator.flexgrouptemplates;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAssetTypeDescriptor;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IFlexGroupTemplateTypeManager;

import java.util.Arrays;
import java.util.List;

// ======================================
// Template asset type describer.
// ======================================
public class FlexGroupTemplateTypeDescriptor extends ComplexAssetTypeDescriptor
{
	protected String attr=null;
	protected String filter=null;
	
	// ======================================
	public FlexGroupTemplateTypeDescriptor(String typename)
	{
		super(typename);
	}
	public List<String> getDependencies()
	{
		return Arrays.asList(new String[]{attr,filter});
	}	
	// ======================================
	public void read(ICS ics) throws AssetException
	{
		super.read(ics);
		IFlexGroupTemplateTypeManager fatm=FlexTypeManagerFactory.getFlexGroupTemplateTypeManager(ics);
		IList x=fatm.getAll(getAssetType());
		try {
		   x.moveToRow(3,1);
		   attr=x.getValue("attributetype");
		   filter=x.getValue("filtertype");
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
		IFlexGroupTemplateTypeManager fatm=FlexTypeManagerFactory.getFlexGroupTemplateTypeManager(ics);
		// Base save runs first; the two links are then updated under the type's name.
		fatm.update(getAssetType(),attr,filter);
	}
	// ======================================
}
