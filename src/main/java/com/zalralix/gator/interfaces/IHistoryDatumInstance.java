/*
 * Declares a categorized asset that holds a list of field names, edited one name at a time or
 * replaced as a whole list.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetInstance;

public interface IHistoryDatumInstance
	extends IAssetInstance,
		ICategorizedAssetInstance
{
    public void addField( String name );
    public void removeField( String name );
    public IList getFields();
    public void clearFields();
    /**
     * Unlike the single-name methods, bulk replacement from an IList can fail with
     * NoSuchFieldException.
     */
    public void setFields( IList data ) throws NoSuchFieldException;
}
