package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * The IFlexAssetTypeManager interface
 * is analogous to, a subset of the IAsset interface but applied instead to the IFlexAsset table itself (!).
 * This permits asset maintenance and implements the notion of asset types;
 * this manager only deals in the asset table maintenance, and
 * there is a separate asset manager which maintains flexassets themselves.
 * and the remove operation may also
 * trigger the fairly complex policy arbitration that can occur
 * when a flexasset type endpoint is removed.
 */



public interface IFlexAssetTypeManager
{

	  void install(String driverName)
      		    throws AssetException;
	
      /**
       * Takes no argument, whereas install needs a driver name.
       */
      void deinstall()
		     throws AssetException;

      /**
       * Takes five plain Strings in the order name, groupType, attrType, filter, template. Swapped
       * arguments still compile.
       */
      void add(String name ,
		 String groupType ,
		 String attrType ,
		 String filter ,
		 String template )
	          throws AssetException;
  
      /**
       * Update takes only the descriptive fields title, description, urlBase and renderStyle. The
       * group, attribute, filter and template values given to add are not among its parameters.
       */
      void update(String name,
		   String title ,
		   String description ,
		   String urlBase ,
		   String renderStyle )
	    throws AssetException;
    
    void remove( String name )
        throws AssetException;

    /**
     *  returned names generally only match AssetNamer result format on one asset,
     *  as the table easily accommodates non-deterministic result.
     */
    IList getAll(String name)
    	 throws AssetException;
    
    
    /**
     * Selects by attribute type. getAll selects by name.
     */
    IList getAllOfAttrType(String attrType) throws AssetException;
    

    /**
     *  the current asset table is organized such that since
     *  one asset type provides services for many value assets,
     *  the switch between different asset types requires
     *  a mechanism for converting a table designated group type
     *  into a much set of types of immediate children of that
     *  group type.
     *  Actually, with the initial entries in the AssetType table,
     *  this mapping of [Table] to [Asset Set] is really being used
     *  to match the compiled Java class-derived FlexAsset design,
     *  but this method <i>does not preclude</i> more complex
     *  Asset Types, especially those modeled in a DataBase,
     *  since the table mechanism provides substantial flexibility
     *  in asset/table relationships.
     */
     IList getChildrenForGroup(String parentType)
    	 throws AssetException;
    
     IList getAssetTypes(String filterName)
    	 throws AssetException;

    
    /**
     * These three getters each take a table name and return a single String, not a list.
     */
    String getGroupType(String table)
	throws AssetException;

    String getTemplateType(String table)
	throws AssetException;
  
    String getAttributeType(String table)
	throws AssetException;

	 /**
     * a FlexAssetType family describes the parent asset type
     * the child type and the specializing datatable
     **/

    IList listFamilyFor(String parentType)
	throws AssetException;


}
