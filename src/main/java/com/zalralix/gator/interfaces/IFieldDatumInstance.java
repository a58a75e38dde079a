/*
 * Datum that is also an asset instance and adds searchable and must-constrain flags, each with a
 * setter and getter.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetInstance;

public interface IFieldDatumInstance extends IAssetInstance, IDatumAssetInstance
{
	public boolean getSearchable();
	public void setSearchable(boolean sf);
	
	public boolean getMustConstrain();
	public void setMustConstrain(boolean searchOnly);
}
