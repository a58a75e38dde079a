/*
 * Declares read and write access to an asset's render template ID.
 */
package com.zalralix.gator.interfaces;

public interface IIndividualAssetInstance
{
    String getRenderTemplateID();
    void setRenderTemplateID(String name);
}
