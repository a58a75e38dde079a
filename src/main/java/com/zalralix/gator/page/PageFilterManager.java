/*
 * Manages PageFilter assets on top of the flex filter manager. It reports fixed type properties
 * and makes new PageFilter objects. For each of the three filter requests, it loads the filter
 * with the given id through the inherited load and passes the work, with the shared csHandle, to
 * that PageFilter. A filter that loads as null makes those requests do nothing.
 */
package com.zalralix.gator.page;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.flexfilters.FlexFilterManager;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

public class PageFilterManager extends FlexFilterManager
{
	
	public void PageFilterManager()
	{
	}	
	
	/**
	 * Builds a new properties object on each call: a core, non-flex type whose names must be
	 * unique, with no subtypes, no preview and no template rendering.
	 */
	public IAssetTypeProperties getAssetTypeProperties() throws AssetException
	{
		IAssetTypeProperties props = new AssetTypeProperties();
		props.setCanAddSubtypes(false);
		props.setRenderUsingTemplate(false);
		props.setCanPreview(false);
		props.setIsFlexAsset(false);
		props.setNameMustBeUnique(true);
		props.setIsCoreAssetType(true);

		return(props);
	}

    public ComplexAsset create() 
    {
        return(create(null));
    }    
    
	public ComplexAsset create(Long id)
	{
		// The type name is fixed to PageFilter, matching setupReferences; create() hands in a null
		// id here.
		PageFilter filter = new PageFilter(csHandle, "PageFilter", id);
		return(filter);
	}
	
	public void setupReferences(COM.FutureTense.Interfaces.ICS cs, IAssetTypeManager assetTypeManager, String assetInstanceName) throws AssetException
	{
		// The caller's assetInstanceName is ignored, so the type is always set up under
		// PageFilter.
		super.setupReferences(cs, assetTypeManager, "PageFilter");
	}
	
	public void filterAsset(java.lang.String filterID, com.zalralix.gator.interfaces.IFilterableAssetInstance instance) throws AssetException
	{
		// A null result from load skips the delegation with no exception, and the same holds in
		// the two methods below.
		PageFilter inst = (PageFilter) load(filterID,1);
		if(inst != null)
		{
			inst.filterAsset(csHandle, instance);
		}
	}
	
	public void getFilterInfo(java.lang.String filterID, java.lang.String defTypeName, java.lang.String groupDefTypeName, com.zalralix.gator.interfaces.IFilterDescription desc) throws AssetException
	{
		PageFilter inst = (PageFilter) load(filterID,1);
		if(inst != null)
		{
			inst.describeDerivedAttributes(csHandle, defTypeName, groupDefTypeName, desc);
		}
	}
	
	
	public void findFilterDependencies(java.lang.String filterID, java.lang.String assetTypeName, java.lang.String groupTypeName, com.zalralix.gator.interfaces.IFilterDependencies deps) throws AssetException
	{
		PageFilter inst = (PageFilter) load(filterID,1);
		if(inst != null)
		{
			inst.getFilterDeps(csHandle, assetTypeName, groupTypeName, deps);
		}
	}
	
	public String getAttributeType() throws AssetException
	{
		return("PageAttribute");
	}	
	
	public String getGroupTypeType(String groupType) throws AssetException
	{
		// No group type applies, so null is returned whatever group type is asked for.
		return(null);
	}
	
	public IAssetTypeDescriptor createAssetTypeDescriptor() throws AssetException
	{
		IAssetTypeDescriptor rval =  new PageFlexFilterTypeDescriptor(assetPrimaryTableName);
		// read has to run before the descriptor is returned, because it is what sets the
		// dependency on PageAttribute.
		rval.read(csHandle);
		return rval;
	}
	
}
