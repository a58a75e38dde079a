/*
 * Asset instance whose content is one XML String, read and written through getXML and setXML.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetInstance;

public interface IAttributeTypeInstance extends IAssetInstance
{
	public String getXML();
	public void setXML(String xml);
}
