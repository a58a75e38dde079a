package com.zalralix.gator.flextemplates;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAssetTypeDescriptor;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IFlexTemplateTypeManager;

import java.util.Arrays;
import java.util.List;

/**
 * This extends a ComplexAssetTypeDescriptor.
 */
public class FlexTemplateTypeDescriptor extends ComplexAssetTypeDescriptor {

	/* The template's assetType */
	protected String template = null;
	/* The attribute's assetType */
	protected String attr = null;
	/* The filter's assetType */
	protected String filter = null;
	
	public FlexTemplateTypeDescriptor(String typename) {
		super(typename);
	}
	
	/**
	 * Return the asset types this flex template type depends on.
	 * @return the attribute, filter and group template asset types.
	 */
	public List<String> getDependencies() {
		// filter is null when the type has no filter type, so the list can hold a null.
		// Arrays.asList gives a fixed-size list.
		String[] temp = { attr, filter, template };
		return Arrays.asList(temp);

	} // getDependencies

	public void read(ICS ics) throws AssetException {
		super.read(ics); // can fail
		IFlexTemplateTypeManager fatm = FlexTypeManagerFactory.getFlexTemplateTypeManager(ics);
		IList list = fatm.getAll(getAssetType());
		try {
			// Only the first row of the type record is read. Rows are numbered from 1.
			list.moveToRow(3,1);
			template = list.getValue("templatetype");
			attr = list.getValue("attributetype");
			filter = list.getValue("filtertype");
			// An empty filter type becomes null, the same as in the manager's setupReferences.
			if (filter != null && filter.length() == 0) filter = null;
		} catch (NoSuchFieldException ex) {
			ex.printStackTrace();
			ics.SetErrno(-13050);
			throw new AssetException(ex.getMessage());
		}
	}

	public void save(ICS ics) throws AssetException {
		// The base descriptor is saved first. Then the template, attribute and filter types are
		// written to the flex template type record.
		super.save(ics);
		IFlexTemplateTypeManager fatm = FlexTypeManagerFactory.getFlexTemplateTypeManager(ics);
		fatm.update(getAssetType(), template, attr, filter);
	}

} // class
