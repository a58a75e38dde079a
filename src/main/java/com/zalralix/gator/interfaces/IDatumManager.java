/*
 * Lookups over datums: all datums as an IQueryList, a datum IList for an asset type and attribute
 * name, and names or asset ids from an access id, optionally with a datum type. All can throw
 * AssetException.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

public interface IDatumManager
{
	public IQueryList getAllDatums() throws AssetException;
	public IList getDatumList(String assetType, String attributeName) throws AssetException;

	public String getNameFromAccessID(String accessID)
		throws AssetException;
	public String getNameFromAccessID(String datumtype, String accessID)
		throws AssetException;
	public String getAssetIDFromAccessID(String datumtype, String accessID)
		throws AssetException;
}
