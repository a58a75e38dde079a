/*
 * Marker interface that extends IAssetManager and adds no members.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetManager;

public interface IAttributeEditorManager extends IAssetManager
{
}
