package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 *  IFlexGroupTemplateTypeManager interface is a subset of the IAsset interface,
 *  applied to a table itself!
 *  This allows asset maintenance and implements the notion of asset types;
 *  this manager only deals in the asset table maintenance, and
 *  there is a separate AssetManager which maintains the Assets themselves.
 *  The IFlexGroupTemplate names the table. A Distinct table accomodates
 *  only Groups related to templates (and forms the major basis
 *  of metaData development) so each such table is of the IFlexGroupTemplate type.
 */


public interface IFlexGroupTemplateTypeManager
{
	
	  /**
	   * The parameter is named grouped here, while the sibling type managers name it driverName.
	   */
	  void install(String grouped)
      		    throws AssetException;
	
      void deinstall()
		     throws AssetException;

      /**
       * Add and update take the same three Strings in the same order: name, groupType,
       * attributeType. Swapped type arguments still compile.
       */
      void add(String name ,
      		   String groupType,
	           String attributeType)
	          throws AssetException;
  
      void update(String name,
    		   String groupType,
	           String attributeType)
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
     * Returns a list of all entries with the given attribute type. getAttributeType instead
     * returns one value for a table.
     */
    IList getAllOfAttrType(String attrType) throws AssetException;
    

    String getAttributeType(String table)
		throws AssetException;
  
   
    
}
