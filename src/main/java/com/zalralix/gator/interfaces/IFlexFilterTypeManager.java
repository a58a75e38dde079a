package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * The interface IFlexFilterTypeManager
 * is a subset of the IAsset interface,
 * applied to a table itself!
 * This permits asset maintenance and implements the notion of asset types;
 * this manager only deals in the asset table maintenance, and
 * there is a separate asset manager which maintains flexassets themselves.
 * For the moment since this may not be called a great deal, we trust
 * the IAsset interface to cause.
 */


public interface IFlexFilterTypeManager
{

	  void install(String driverName)
      		throws AssetException;
	
      /**
       * Takes no argument, whereas install needs a driver name.
       */
      void deinstall()
			throws AssetException;

      /**
       * A filter type record carries only a name and a class-name base.
       */
      void add(String name ,
      		   String classNameBase )
	       throws AssetException;
  
      /**
       * Takes the same two fields as add, in the same order.
       */
      void update( String  name,
		       	   String  classNameBase)
	      throws AssetException;
  
    
    void remove( String name )
        throws AssetException;

    /**
     *  returned names generally only match AssetNamer result format on one asset,
     *  as the table easily accommodates non-deterministic result.
     */
    IList getAll( String name )
    	 throws AssetException;

    /**
     * A single tag for a defined group type
     * is used to determine which filters
     * the edit screen will used as defaults.
     */
    
    String getAttributeType(String filterName)
	    throws AssetException;
  
   
    
}
