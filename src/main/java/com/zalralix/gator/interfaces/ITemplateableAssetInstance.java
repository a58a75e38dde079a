package com.zalralix.gator.interfaces;

/**
* Assets that are based on a template asset implement this interface.
*/
public interface ITemplateableAssetInstance
{
    /**
     * Holds the ID of the template asset this asset is based on, as a String.
     */
    public void setTemplateAssetID(String template_asset_id);
    public String getTemplateAssetID();
}
