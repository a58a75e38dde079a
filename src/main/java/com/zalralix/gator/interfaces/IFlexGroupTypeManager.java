package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * The IFlexGroupTypeManager interface
 * <p>is analogous to, a subset of the IAsset interface but applied
 * instead to the IFlexGroup table itself.
 *  This permits asset maintenance and implements the notion of asset types;
 *  this manager only deals in the asset table maintenance, and
 *  there is a separate asset manager which maintains flexassets themselves.
 *  The manager <i>maintains the table and it is not the table itself</i>.
 *  The asset types for the framework occur where <em>each table
 *  holds a compound value that describes the entire asset holdings
 *  of that table format</em>.
 *  Thus there is an implied type-set <em>which lives in the classfile name</em>
 *  that can be applied when the asset table is introspected.
 *  In practice there may be a huge number of typedassets defined in the table.
 *  However this may not be logically <e>distinct</em> behavior:
 *  for instance if the group and template schemes do the same thing
 *  here, why maintain both except as redundant information and increased
 *  chance for development error?
 *  <p>The table layout for this <i>may well replace the FlexGroupTemplate table
 *  and the FlexEventRegistry table, for that matter</i>.
 *  Essentially the field combinations match matches up with distinct api methods
 *  and a <i>distinctly implemented asset type</i>.
 *  <p>However, the type referred to in a FlexAsset instance is a template
 *  only describing which setmethods on that asset make sense, but
 *  the table correlated to that asset instance <i>apparently is the preferred
 *  description of what is documentable in a python filterchain</i>.
 *  The two formats are not otherwise related (!) and there is not an obvious
 *  reason for them <i>not</i> to match (!).
 */


public interface IFlexGroupTypeManager
{
	  /**
	   * Takes a driver name. deinstall takes nothing.
	   */
	  void install(String driverName)
		        throws AssetException;
	
      void deinstall()
			 throws AssetException;

      /**
       * Add and update take the same four Strings in the same order. A swapped groupType and
       * attrType still compiles.
       */
      void add(String name ,
      		   String groupType,
      		   String attrType,
      		   String description)
	       throws AssetException;
  
      void update( String  name,
		       	   String  groupType,
		       	   String  attrType,
		       	   String description)
	      throws AssetException;
  
    
    /**
     * Removal is by name alone.
     */
    void remove( String name )
        throws AssetException;

    /**
     *  returned names generally only match AssetNamer result format on one asset,
     *  as the table easily accommodates non-deterministic result.
     */
    IList getAll( String name )
    	 throws AssetException;

    /**
     * The parameter is named name here, but the sibling managers name it attrType for the same
     * lookup.
     */
    IList getAllOfAttrType(String name)
    	throws AssetException;
    
    /**
     * Both getters take a table name and return a single String. Unlike IFlexAssetTypeManager,
     * this manager offers no getGroupType.
     */
    String getTemplateType(String table)
	    throws AssetException;
  
    String getAttributeType(String table)
	    throws AssetException;

    /**
     * Database is abstract; this is a select distinct query/arrangement of typed
     * results (not homogenous strings) that are
     * <i>Asset.getValue()-style keys</i>.
     * <p>With fields this close together, the right interface is
     * to split things up so that the default works well
     * but also so that UI-centric people can inquire specifically.
     */
    
    IList getAssetTypes(String filterName)
	    throws AssetException;
     
    /**
     * a FlexGroupType family describes the parent asset type
     * the child type and the specializing datatable
     **/

    IList getTypesForFilter( String filterName )
	    throws AssetException;

}
