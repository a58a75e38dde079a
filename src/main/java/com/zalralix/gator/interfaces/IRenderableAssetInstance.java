package com.zalralix.gator.interfaces;

/**
 * IRelationshipInstance extends this interface, so every relationship instance must carry a render
 * template name.
 */
public interface IRenderableAssetInstance {
	/**
	 * Set the renderer template associated with this asset.
	 * 
	 * @param render Name of render template
	 */
	void setRenderTemplate(String render);

	/**
	 * Get any renderer template associated with this asset.
	 * 
	 * @return Name of render template
	 */
	String getRenderTemplate();

}
