package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

import java.util.Map;

/**
* Factory interface for services relating to TemplateAsset.
*/
public interface ITemplateAssetManager
{
    /**
     * Get a list of attribute templates for a specific type.
     *
     * @param type The type to use
     * @return The list of attribute templates
     * @exception AssetException If there was a problem
     */
    public IList getAttributes(String type)
    throws AssetException;

    /**
     * Get a list of completed attributes.
     *
     * @param attributes The attributes 
     * @return The list of completed attribute templates
     * @exception AssetException If there was a problem
     */
    public IQueryList getCompleteAttributes(IQueryList attributes)
    throws AssetException;

    /**
     * Get a list of legal asset type children for a specific type.
     *
     * @param type The parent type
     * @return The list of legal children types
     * @exception AssetException If there was a problem
     */
    public IList getLegalChildren(String type)
    throws AssetException;

    /**
     * Get an IList of information about the attributes of the given type.
     * 
     * @param type The type to use
     * @return An IList of attribute information
     * @exception AssetException If there was a problem
     */
    public IList getAttributeInfo(String type)
    throws AssetException;
    
    /**
     * Get attribute subtype information for the given type.
     *
     * @param type The name of the template in question
     * @return The map of key strings to attribute information
     * @exception AssetException If there was a problem
     */
    public Map<String, IList> getAttributeSubtypeInfo(String type)
    throws AssetException;

    /**
     * Get information about legal parent group templates for a specific type.
     *
     * @param type The type to use
     * @return An IList of group information
     * @exception AssetException If there was a problem
     */
    public IList getGroupInfo(String type)
    throws AssetException;
    
    /**
     * Get all template types defined for a type.
     *
     * @param type The type to use
     * @return An IQueryList of types
     * @exception AssetException If there was a problem
     */
    public IQueryList getAllTypes(String type)
    throws AssetException;
    
    /**
     * Get the type of a template.
     *
     * @param type The type to use
     * @return The type
     * @exception AssetException If there was a problem
     * @see #loadName(String)
     */
    public String loadType(String type)
    throws AssetException;

    /**
     * Get the name of a template.
     *
     * @param name The name of the type
     * @return The name of the template
     * @exception AssetException If there was a problem
     * @see #loadType(String)
     */
    public String loadName(String name)
    throws AssetException;

    /**
     * Find out which definitions contain a specific attribute.
     * 
     * @param type The type to use 
     * @param name The name of the attribute 
     * @return The list of definitions
     * @exception AssetException If there was a problem
     */
    public IList findDefinitionsWithAttr(String type, String name)
    throws AssetException;

    /**
     * Get all template types for a specific type and list of subtypes.
     *
     * @param type The type to use
     * @param subtypes The subtypes
     * @param all_ids Whether to get all IDs
     * @return An IQueryList of types
     * @exception AssetException If there was a problem
     */
    public IQueryList getAllTypes(String type, IList subtypes, boolean all_ids)
    throws AssetException;

    /**
     * Filter the given asset.
     *
     * @param name The name of the type
     * @param i_asset The asset to filter
     * @exception AssetException If there was a problem
     */
    public void filterAsset(String name, IFilterableAssetInstance i_asset)
    throws AssetException;

    /**
     * Returns the filter information for the given type as an IFilterInfo. Failures surface as
     * AssetException.
     */
    public IFilterInfo getDerivedInfo(String type)
    throws AssetException;

    /**
     * Returns nothing. Results go into the IFilterDependencies the caller passes in, so the caller
     * must create that object first and read it afterwards.
     */
    public void findFilterDependencies(String type, String attrName, String attrVal, IFilterDependencies dep)
    throws AssetException;
}
