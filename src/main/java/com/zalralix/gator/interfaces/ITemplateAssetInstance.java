package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

/**
* Type definition for TemplateAsset definition assets.
*/
public interface ITemplateAssetInstance
{
    /**
     * Add an attribute to the template.
     * 
     * @param attribute     The attribute name
     * @param required      Whether the attribute is required
     * @param ordinal       The ordinal of the attribute
     */
    public void addAttribute(String attribute, boolean required, int ordinal);
    
    /**
     * Remove an attribute from the template.
     * 
     * @param attribute The name of the attribute to be removed
     */
    public void removeAttribute(String attribute);
    
    /**
     * Get whether the attribute is required.
     * 
     * @param attribute The attribute name
     * @return              True, if required, or false if optional
     */
    public boolean getAttributeRequired(String attribute);
    
    /**
     * Get the attribute ordinal.
     * 
     * @param attribute The attribute name
     * @return                  The ordinal of the attribute
     */
    public int getAttributeOrdinal(String attribute);
    
    /**
     * Get the list of attributes.
     * 
     * @return  The list of attributes
     */
    public IList getAttributeList();
    
    /**
     * Add a legal parent group template.
     * 
     * @param parent_template   The name of the parent group template
     * @param required          If the parent type is mandatory or not
     * @param multiple          If the parent type allows multiple parents
     * @param ordinal           The ordinal of the entry
     */
    public void addParentGroupTemplate(String parent_template, boolean required, boolean multiple, int ordinal);
    
    /**
     * Whether a parent group template is required.
     * 
     * @param parent_template   The name of the parent template
     * @return                          True, if required, or false if not
     */
    public boolean getParentGroupRequired(String parent_template);
    
    /**
     * Whether a parent group has multiple or single parents.
     * 
     * @param parent_template   The name of the parent type
     * @return                  True, if multiple, or false if single
     */
    public boolean getParentGroupMultiple(String parent_template);
    
    /**
     * Get the ordinal value for a parent group template.
     * 
     * @param parent_template   The parent template name
     * @return                  The ordinal of the entry
     */
    public int getParentGroupOrdinal(String parent_template);
    
    /**
     * Remove a parent group template.
     * 
     * @param parent_template   The name of the parent group template
     */
    public void removeParentGroupTemplate(String parent_template);
    
    /**
     * Get the list of parent group templates.
     * 
     * @return  An IList of parent group templates
     */
    public IList getParentGroupTemplates();
    
    /** 
     * Remove all filters.
     */
    public void clearFilters();
    
    /**
     * Add a filter to the list.
     * 
     * @param attribute_template    The filter name
     * @param additional_filters    The filter value
     */
    public void addFilter(String attribute_template, int additional_filters);
    
    /**
     * Get the list of filters.
     * 
     * @return  The list of filters
     */
    public IList getFilters();
}
