/*
 * Extends the base type descriptor with the attribute type stored for this filter type. read loads
 * that value from the filter type manager, save writes it back after the base data, and
 * getDependencies reports it as the single dependency.
 */
package com.zalralix.gator.flexfilters;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAssetTypeDescriptor;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IFlexFilterTypeManager;

import java.util.Collections;
import java.util.List;

public class FlexFilterTypeDescriptor extends ComplexAssetTypeDescriptor {
    /**
     * Stays null until read runs. Before that, getDependencies returns a one-element list holding
     * null.
     */
    protected String attr = null;
    public FlexFilterTypeDescriptor(String typename) {
        super(typename);
    }

    public List<String> getDependencies() {
        return Collections.singletonList(attr);
    }

    public void read(ICS ics) throws AssetException {
        super.read(ics);
        IFlexFilterTypeManager fatm = FlexTypeManagerFactory.getFlexFilterTypeManager(ics);
        IList x = fatm.getAll(getAssetType());
        try {
            // Only the first row of the type's record supplies the attribute type.
            x.moveToRow(3, 1);
            attr = x.getValue("attributetype");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            ics.SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }

    }
    public void save(ICS ics) throws AssetException {
        super.save(ics);
        IFlexFilterTypeManager fatm = FlexTypeManagerFactory.getFlexFilterTypeManager(ics);
        fatm.update(getAssetType(), attr);
    }
}
