/*
 * Asset instance that adds a template getter and four element getters, split into single and
 * multiple view and edit forms.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetInstance;

public interface IAttributeEdtitorInstance extends IAssetInstance
{
	public String getTemplate();
	
	public String getViewElement();
	public String getEditElement();

	public String getMultiViewElement();
	public String getMultiEditElement();
}
