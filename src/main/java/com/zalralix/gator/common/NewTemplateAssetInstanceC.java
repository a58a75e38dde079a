/*
 * Holds a template's attribute, parent group and filter entries in three hashtables keyed by asset
 * ID. Each value is an item object that carries an ordinal, and attribute and group items also
 * carry flags. Entries come in through the add methods, through the two converting constructors
 * that copy from older template instances, or through gather, which rebuilds them from ICS lists
 * and variables. scatter publishes them back in the same shapes. writeObject emits a version int
 * and then each table as a count of key/value pairs, and both readers expect exactly that
 * sequence.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.AssetList;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.visitor.util.HashOrderedSet;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

// Template data (attributes, parent groups, filters) held without extending ComplexAssetInstance
public class NewTemplateAssetInstanceC implements Serializable
{
   private static final long serialVersionUID = -309043106536525500L;
   
	/**
	 * Attribute asset ID to TemplateAttributeItem; putting an ID that is already present replaces
	 * the earlier item, so each ID occurs once.
	 */
	protected Hashtable attrhash = new Hashtable();
	/**
	 * Parent group template ID to TemplateGroupItem, with the same one-item-per-ID rule as
	 * attrhash.
	 */
	protected Hashtable grouphash = new Hashtable();
	/**
	 * Filter ID to TemplateFilterItem; unlike the other two tables, its entries are never sorted
	 * by ordinal when listed or scattered.
	 */
	protected Hashtable filterhash = new Hashtable();
	
	/**
	 * Written first by writeObject; both readers throw IOException for any other value, so a
	 * change to the stream layout needs a new number here.
	 */
	protected static final int VERSION = 1 ;
	/**
	 * Column names shared by the lists built in scatter, getAttributeList users and getFilters,
	 * and by the readers in gather and the converting constructors.
	 */
	protected static final String ASSETID = "assetid" ;
	protected static final String REQUIRED = "required" ;
	protected static final String ORDINAL = "ordinal" ;
	/**
	 * String forms of the flags; gather treats any value other than exactly "true" as false.
	 */
	protected static final String TRUE = "true" ;
	protected static final String FALSE = "false" ;
	protected static final String MULTIPLE = "multiple" ;	
	
   public NewTemplateAssetInstanceC(
   ) 
   { 
   }

   /**
    * Reads the same layout as readObject, so an instance can be built straight from a stream that
    * writeObject produced.
    */
   public NewTemplateAssetInstanceC(
      ObjectInputStream is
   ) throws
      IOException, ClassNotFoundException
   {
		int version = is.readInt() ;
		if ( version != VERSION ) {
			throw new IOException(
				"Bad version " + getClass().getName()
			) ;
		}
		// The order attributes, groups, filters must match writeObject, because the stream has no
		// labels separating the three tables.
		attrhash = readObjects(is) ;
		grouphash = readObjects(is) ;
		filterhash = readObjects(is) ;
		
   }

  /** Reads this object from the given <code>ObjectInputStream</code>.
   *
   * @param is ObjectInputStream to read object from
   * @exception IOException reported by called method
   * @exception ClassNotFoundException reported by called method
   */
  public void readObject(
      ObjectInputStream is
   ) throws
      IOException, ClassNotFoundException
   {
		int version = is.readInt() ;
		if ( version != VERSION ) {
			throw new IOException(
				"Bad version " + getClass().getName()
			) ;
		}
		attrhash = readObjects(is) ;
		grouphash = readObjects(is) ;
		filterhash = readObjects(is) ;
		
   }	
	
  /** Write this object to the given <code>ObjectOutputStream</code>.
   *
   * @param os ObjectOutputStream to write object to
   * @exception IOException reported by called method
   */
  public void writeObject(
      ObjectOutputStream os
   ) throws
      IOException
   {
   	// The version goes first so a reader can reject an unknown layout before touching any table
   	// data.
   	os.writeInt( VERSION ) ;
   	writeObjects( attrhash, os) ;
   	writeObjects( grouphash, os) ;
   	writeObjects( filterhash, os) ;
   }
   
   	/**
   	 * Reads a count and then that many key/value object pairs. For example, a count of 2 consumes
   	 * four objects. A count of zero or less yields an empty table, and a repeated key keeps only
   	 * its last value.
   	 */
   	protected static Hashtable readObjects(
		ObjectInputStream is
		) throws
			IOException, ClassNotFoundException
	{
		Hashtable rval = new Hashtable() ;
		int count = is.readInt() ;
		while (count-->0){
			Object x = is.readObject() ;
			Object y = is.readObject() ;
			rval.put(x,y) ;
		}
		return rval ;
	}  
	
		/**
		 * Writes the size and then each key directly followed by its value, in enumeration order;
		 * the order does not matter because readObjects puts the pairs back into a hashtable.
		 */
		protected static void writeObjects(
		Hashtable ht,
		ObjectOutputStream os
	) throws
		IOException
	{
		os.writeInt( ht.size() ) ;
		Enumeration enoom = ht.keys() ;
		while ( enoom.hasMoreElements() ) {
			Object x = enoom.nextElement() ;
			os.writeObject(x) ;
			Object y = ht.get(x) ;
			os.writeObject(y) ;
		}
	}     	
   
	     
	/**
	 * Copies every attribute, parent group and filter from the old instance, looking up each ID's
	 * flags and ordinal on the old object. A NoSuchFieldException or NumberFormatException
	 * silently ends the copy at that row, and entries already added stay in place.
	 */
	public NewTemplateAssetInstanceC( NewTemplateAssetInstance oldinst ) {
		try {
			IList x = oldinst.getAttributeList() ;
			int i = 0 ;
			if ( x.hasData() ) {
				// Rows are addressed from 1, hence i+1; the loop runs while moveToRow reports
				// success.
				while ( x.moveToRow(3,i+1)){
					String attrid = x.getValue(ASSETID) ;
					boolean isrequired = oldinst.getAttributeRequired(attrid) ;
					int ordinal = oldinst.getAttributeOrdinal(attrid) ;
					addAttribute(attrid,isrequired,ordinal) ; 
					i++ ;
				}
			}
			x = oldinst.getParentGroupTemplates() ;
			i = 0 ;
			if ( x.hasData() ) {
				while ( x.moveToRow(3,i+1) ) {
					String parentid = x.getValue(ASSETID) ;
					boolean isrequired = oldinst.getParentGroupRequired(parentid) ;
					boolean ismultiple = oldinst.getParentGroupMultiple(parentid) ;
					int ordinal = oldinst.getParentGroupOrdinal(parentid) ;
					addParentGroupTemplate(parentid,isrequired,ismultiple,ordinal) ;
					i++ ;
				}
			}
			x = oldinst.getFilters() ;
			i = 0 ;
			if ( x.hasData() ) {
				while ( x.moveToRow(3,i+1) ) {
					String attrid = x.getValue(ASSETID) ;
					// A non-numeric ordinal here throws NumberFormatException, which ends the
					// whole constructor, not just the filter loop.
					int ordinal = Integer.parseInt( x.getValue(ORDINAL)) ;
					addFilter(attrid,ordinal) ;
					i++ ;
				}
			}	
		}
		catch ( NoSuchFieldException nsfe ) {}
		catch ( NumberFormatException nfe ) {}
	}
	
	/**
	 * Same copying as the NewTemplateAssetInstance constructor, but only attributes and parent
	 * groups are taken, and only NoSuchFieldException is caught.
	 */
	public NewTemplateAssetInstanceC( TemplateAssetInstance oldinst ) {
		try {
			IList x = oldinst.getAttributeList() ;
			int i = 0 ;
			if ( x.hasData() ) {
				while ( x.moveToRow(3,i+1)){
					String attrid = x.getValue(ASSETID) ;
					boolean isrequired = oldinst.getAttributeRequired(attrid) ;
					int ordinal = oldinst.getAttributeOrdinal(attrid) ;
					addAttribute(attrid,isrequired,ordinal) ; 
					i++ ;
				}
			}
			x = oldinst.getParentGroupTemplates() ;
			i = 0 ;
			if ( x.hasData() ) {
				while ( x.moveToRow(3,i+1) ) {
					String parentid = x.getValue(ASSETID) ;
					boolean isrequired = oldinst.getParentGroupRequired(parentid) ;
					boolean ismultiple = oldinst.getParentGroupMultiple(parentid) ;
					int ordinal = oldinst.getParentGroupOrdinal(parentid) ;
					addParentGroupTemplate(parentid,isrequired,ismultiple,ordinal) ;
					i++ ;
				}
			}
		}
		catch ( NoSuchFieldException nsfe ) {}
	}
		
   /**
    * For each item in src, builds a new item whose ID is mapped by ComplexAsset.mapAssetID for the
    * given type, keeping flags and ordinal. Existing entries here are not cleared. An
    * AssetException from mapping propagates and leaves the tables partly filled.
    */
   public void copyFixData(
      ICS ics,
      NewTemplateAssetInstanceC src,
      String attributeType,
      String groupType,
      String filterType,
      IReplicate rep
   ) throws
      AssetException
   {
   	Enumeration enoom = src.attrhash.elements() ;
   	while ( enoom.hasMoreElements() ) {
   		TemplateAttributeItem item = (TemplateAttributeItem)enoom.nextElement() ;
   		TemplateAttributeItem newItem = new TemplateAttributeItem(
   			ComplexAsset.mapAssetID( attributeType, item.getAttributeID(), rep ),
   			item.getRequired(),
   			item.getOrdinal()
   		) ;
   		// Keyed by the mapped ID, so two source IDs that map to the same ID leave only one entry.
   		attrhash.put( newItem.getAttributeID(), newItem ) ;
   	}
   	
   	enoom = src.grouphash.elements() ;
   	while ( enoom.hasMoreElements() ) {
   		TemplateGroupItem item = (TemplateGroupItem)enoom.nextElement() ;
   		TemplateGroupItem newItem = new TemplateGroupItem(
   			ComplexAsset.mapAssetID( groupType, item.getGroupID(), rep ),
   			item.getRequired(),
   			item.getMultiple(),
   			item.getOrdinal()
   		) ;
   		grouphash.put( newItem.getGroupID(), newItem ) ;
   	} 
   	
		enoom = src.filterhash.elements() ;
   	while ( enoom.hasMoreElements() ) {
   		TemplateFilterItem item = (TemplateFilterItem)enoom.nextElement() ;
   		TemplateFilterItem newItem = new TemplateFilterItem(
   			ComplexAsset.mapAssetID( filterType, item.getFilterID(), rep),
   			item.getOrdinal()
   		) ;
   		filterhash.put( newItem.getFilterID(), newItem ) ;
   	} 
   	
	}

   
   
   /**
    * Runs ComplexAsset.checkAssetRef on every referenced attribute, group and filter ID under its
    * type; no table is changed, and the first AssetException stops the remaining checks.
    */
   public void shareFixData(
      ICS ics,
      String attributeType,
      String groupType,
      String filterType,
      IReplicate rep
   ) throws
      AssetException
   {
   	Enumeration enoom = attrhash.elements() ;
   	while ( enoom.hasMoreElements() ) {
   		TemplateAttributeItem item = (TemplateAttributeItem)enoom.nextElement() ;
   		ComplexAsset.checkAssetRef(
   			ics,
   			attributeType,
   			item.getAttributeID(), 
   			rep
   		) ;
   	}
   	enoom = grouphash.elements() ;
   	while ( enoom.hasMoreElements() ) {
   		TemplateGroupItem item = (TemplateGroupItem)enoom.nextElement() ;
   		ComplexAsset.checkAssetRef(
   			ics,
   			groupType,
   			item.getGroupID(), 
   			rep
   		) ;
   	}
   	
   		enoom = filterhash.elements() ;
   	while ( enoom.hasMoreElements() ) {
   		TemplateFilterItem item = (TemplateFilterItem)enoom.nextElement() ;
   		ComplexAsset.checkAssetRef(
   			ics,
   			filterType,
   			item.getFilterID(), 
   			rep
   		) ;
   	}
   	
	}

	/**
	 * For each kind that ComplexAsset.isAttrEnabled accepts for its postfix, publishes the table
	 * under sPrefix plus that postfix. Attributes and groups are registered as lists sorted by
	 * ordinal, and filters as numbered variables. gather reads these shapes back.
	 */
	public void scatter(
		ICS ics,
		String sPrefix, 
		boolean excludeFlag,
		FTValList attrs,
		String attrPostfix, 
		String groupPostfix,
		String filterPostfix
	) {
	//Attributes
		if( ComplexAsset.isAttrEnabled(attrs, excludeFlag, attrPostfix )) { 
			TripleStringList dsl = new TripleStringList(
				attrhash.size(),
				ASSETID,
				REQUIRED,
				ORDINAL
			) ;
			Enumeration e = attrhash.elements() ;
			// Hashtable order is unspecified, so items pass through a HashOrderedSet sorted by
			// OrdinalCompare to come out in ascending ordinal.
			OrdinalCompare oc = new OrdinalCompare() ;
			HashOrderedSet os = new HashOrderedSet(20,10,oc) ;
			while ( e.hasMoreElements() ) {
				TemplateAttributeItem tai = (TemplateAttributeItem)e.nextElement() ;
				os.set(tai) ;
			}
			os.sort(oc) ;
			e = os.elements() ;
			int i = 0 ;
			while ( e.hasMoreElements() ) {
				TemplateAttributeItem tai = (TemplateAttributeItem)e.nextElement() ;
				// Flags become "true"/"false" and the ordinal a decimal string, which is what
				// gather parses back.
				dsl.setRow(i++, tai.getAttributeID(), tai.getRequired()?TRUE:FALSE, Integer.toString(tai.getOrdinal())) ;
			}
			ics.RegisterList( sPrefix+attrPostfix, dsl) ;
		}
		
	// Groups
		if( ComplexAsset.isAttrEnabled(attrs, excludeFlag, groupPostfix )) { 
			FourColumnStringList fsl = new FourColumnStringList(
				grouphash.size(),
				ASSETID,
				REQUIRED,
				MULTIPLE,
				ORDINAL
			) ;
			Enumeration e = grouphash.elements() ;
			OrdinalCompare oc = new OrdinalCompare() ;
			HashOrderedSet os = new HashOrderedSet(20,10,oc) ;
			while ( e.hasMoreElements() ) {
				TemplateGroupItem tgi = (TemplateGroupItem)e.nextElement() ;
				os.set(tgi) ;
			}
			os.sort(oc) ;
			e = os.elements() ;
			int i = 0 ;
			while ( e.hasMoreElements() ) {
				TemplateGroupItem tgi = (TemplateGroupItem)e.nextElement() ;
				fsl.setRow(i++, tgi.getGroupID(), tgi.getRequired()?TRUE:FALSE,tgi.getMultiple()?TRUE:FALSE, Integer.toString(tgi.getOrdinal())) ;
			}
			ics.RegisterList( sPrefix+groupPostfix, fsl) ;
		}

	// Filters
		if( ComplexAsset.isAttrEnabled(attrs, excludeFlag, filterPostfix )) {
			// With prefix "T", postfix "F" and two filters, this sets "TF:Total"="2", then
			// "TF:0:filter", "TF:0:ordinal", "TF:1:filter" and "TF:1:ordinal", in hashtable order.
			String arrayBase = sPrefix+filterPostfix+":" ;
			ics.SetVar(arrayBase+"Total", Integer.toString(filterhash.size())) ;
			Enumeration e = filterhash.elements() ;
			int i = 0 ;
			while ( e.hasMoreElements() ) {
				TemplateFilterItem tfi = (TemplateFilterItem)e.nextElement() ;
				String elName = arrayBase+i ;
				ics.SetVar(elName+":filter", tfi.getFilterID()) ;
				ics.SetVar(elName+":ordinal", Integer.toString(tfi.getOrdinal())) ;
				i++ ;
			}
		}
	}
		
	/**
	 * Inverse of scatter. For each enabled kind, the table is cleared before reloading, so a kind
	 * whose list or variables are absent ends up empty rather than keeping old entries.
	 */
	public void gather(
		ICS ics,
		String sPrefix,
		boolean excludeFlag,
		FTValList attrs,
		String attrPostfix,
		String groupPostfix,
		String filterPostfix
	) {
	// Attributes
		if( ComplexAsset.isAttrEnabled(attrs, excludeFlag, attrPostfix )) {
			attrhash.clear() ;
			IList l = ics.GetList(sPrefix+attrPostfix) ;
			if ( l!=null ) {
				try {
					int i = 0 ;
					while ( l.moveToRow(3,i+1) ) {
						String assetID = l.getValue( ASSETID ) ;
						String required = l.getValue( REQUIRED) ;
						String ordinal = l.getValue( ORDINAL) ;
						boolean rFlag = false ;
						// Only an exact "true" sets the flag; "TRUE" or any other text gives
						// false.
						if ( required.compareTo(TRUE) == 0 ) {
							rFlag = true ;
						}
						// A non-numeric ordinal throws NumberFormatException, caught below, which
						// stops reading the remaining rows; rows read before it stay.
						int ordinalValue = Integer.parseInt(ordinal) ;
						addAttribute(assetID, rFlag, ordinalValue ) ;
						i++ ;
					}
				}
				catch ( NoSuchFieldException nsfe ) {}
				catch ( NumberFormatException nfe ) {} 
			}
		}
	// Groups
		if( ComplexAsset.isAttrEnabled(attrs, excludeFlag, groupPostfix )) {
			grouphash.clear() ;
			IList l = ics.GetList(sPrefix+groupPostfix) ;
			if ( l!=null ) {
				try {
					int i = 0 ;
					while ( l.moveToRow(3,i+1) ) {
						String assetID = l.getValue( ASSETID ) ;
						String required = l.getValue( REQUIRED) ;
						String multiple = l.getValue( MULTIPLE ) ;
						String ordinal = l.getValue( ORDINAL) ;
						boolean rFlag = false ;
						if ( required.compareTo(TRUE) == 0 ) {
							rFlag = true ;
						}
						boolean mFlag = false ;
						if ( multiple.compareTo(TRUE) == 0 ) {
							mFlag = true ;
						}
						// Only NoSuchFieldException is caught for groups, so a non-numeric ordinal
						// here propagates out of gather.
						int ordinalValue = Integer.parseInt(ordinal) ;
						addParentGroupTemplate(assetID, rFlag, mFlag, ordinalValue ) ;
						i++ ;
					}
				}
				catch ( NoSuchFieldException nsfe ) {}
			}
		}
	// Filters
		if( ComplexAsset.isAttrEnabled(attrs, excludeFlag, filterPostfix )) {
			filterhash.clear() ;
			String arrayBase = sPrefix+filterPostfix+":" ;
			try {
				// A missing or non-numeric Total ends filter loading with an empty table; a bad
				// ordinal part-way keeps the filters read before it.
				int count = Integer.parseInt(ics.GetVar(arrayBase+"Total")) ;
				for ( int i=0; i<count; i++ ) {
					String elName = arrayBase+i ;
					String filterID = ics.GetVar(elName+":filter") ;
					int ordinal = Integer.parseInt(ics.GetVar(elName+":ordinal")) ;
					addFilter(filterID,ordinal) ;
				}
			}
			catch ( NumberFormatException nfe ) {}
		}
	}


	//------------ attributes ---------------
	public void addAttribute(
		String attributeAssetID,
		boolean requiredFlag,
		int ordinal
	)
	{
		// Replaces any existing item for the same ID.
		TemplateAttributeItem item = new TemplateAttributeItem(
			attributeAssetID, requiredFlag, ordinal
		) ;
		attrhash.put( attributeAssetID, item ) ;
	}

	public void removeAttribute(
		String attributeAssetID
	)
	{
		attrhash.remove( attributeAssetID ) ;
	}

	public void clearAttributes
	()
	{
		attrhash.clear() ;
    }

    public boolean getAttributeRequired(
        String attributeAssetID
    )
    {
    	// An unknown ID gives false, the same answer as a known attribute that is not required.
    	TemplateAttributeItem item = (TemplateAttributeItem)attrhash.get(attributeAssetID) ;
    	if ( item != null ) {
    		return item.getRequired() ;
    	}
    	return false ;
    }
    
    public int getAttributeOrdinal(
        String attributeAssetID
    )
    {
    
		TemplateAttributeItem item = (TemplateAttributeItem)attrhash.get(attributeAssetID) ;
    	if ( item != null ) {
    		return item.getOrdinal() ;
    	}
    	// -1 marks an unknown ID.
    	return -1 ;
    }
    
    public IList getAttributeList(
    )
    {
    	// One row per attribute ID in hashtable order, not sorted by ordinal as
    	// getParentGroupTemplates is.
    	AssetList al = new AssetList( attrhash.size() ) ;
    	int i = 0 ;
    	Enumeration e = attrhash.elements() ;
    	while (e.hasMoreElements() ) {
    		TemplateAttributeItem item = (TemplateAttributeItem)e.nextElement() ;
    		al.setRow(i++, item.getAttributeID() ) ;
   	}
   	return al ;
    }
    
	//-------------- Parent Group templates ---------------
	    /** Adds given GroupTemplate to the list of group templates that can be used
   * as parent of this TemplateAsset.
   *
   * @param groupTemplateAssetID ID of group to add
   **/
  	public void addParentGroupTemplate(
      String groupTemplateAssetID,
      boolean required,
      boolean multipleAllowed,
      int ordinal
   )
   {
   	TemplateGroupItem tgi = new TemplateGroupItem(groupTemplateAssetID,
   		required,multipleAllowed,ordinal) ;
	 	 // Replaces any existing item for the same ID.
	 	 grouphash.put( groupTemplateAssetID, tgi ) ;
   }

   protected TemplateGroupItem FindGroup(
   	String assetID
   )
   {
   	// Returns null for an unknown ID; the getters turn that into false or -1.
   	return (TemplateGroupItem)grouphash.get( assetID ) ;
   }

   /** Indicates if the given GroupTemplate is a required parent-constraint.
   *
   * @param groupTemplateAssetID ID of group to query
   *
   * @return true if given GroupTemplate is a required parent-constraint of this,
   *    false otherwise.
   **/
   public boolean getParentGroupRequired(
      String groupTemplateAssetID
   )
   {
   	TemplateGroupItem tgi = FindGroup( groupTemplateAssetID ) ;
   	if ( tgi == null ) { return false ; }
    return tgi.getRequired() ;
	}

   /** Indicates if multiples of the given GroupTemplate are allowed
   * as parent-constraints.
   *
   * @param groupTemplateAssetID ID of group to query
   *
   * @return true if given GroupTemplate is allowed to have multiple parents of
   *         this type, false if not
   **/
   public boolean getParentGroupMultiple(
      String groupTemplateAssetID
   )
   {
   	TemplateGroupItem tgi = FindGroup( groupTemplateAssetID ) ;
   	if ( tgi == null ) { return false ; }
    return tgi.getMultiple() ;
	}
   
   public int getParentGroupOrdinal(
   	String groupTemplateAssetID
   ) 
   {
  	 	TemplateGroupItem tgi = FindGroup( groupTemplateAssetID ) ;
   	if ( tgi != null ) { return tgi.getOrdinal() ; }
   	// -1 marks an unknown ID.
   	return -1 ;
   }
   

   /** Removes the parent-constraint to the given ID.
   *
   * @param groupTemplateAssetID ID of group which is no longer a parent-constraint
   */
    public void removeParentGroupTemplate(
    		String groupTemplateAssetID
   )
   {
   		grouphash.remove( groupTemplateAssetID ) ;
   }

   /** Removes all parent-constraints.
   */
    public void clearParentGroupTemplates
    (
   ) {
   		grouphash.clear() ;
   }
     /** Gets the list of GroupTemplates that may be constrained parents of this
   * TemplateAsset, in order of ordinal.
   */
    public IList getParentGroupTemplates
    (
   ) {
   	
   		AssetList al = new AssetList(grouphash.size()) ;
		int i = 0 ;
    	Enumeration e = grouphash.elements() ;
    	OrdinalCompare oc = new OrdinalCompare() ;
    	HashOrderedSet os = new HashOrderedSet(20,10,oc) ;
    	while ( e.hasMoreElements() ) {
    		TemplateGroupItem tgi = (TemplateGroupItem)e.nextElement() ;
    		os.set(tgi) ;
    	}
    	os.sort(oc) ;
    	e = os.elements() ;
    	while ( e.hasMoreElements() ) {
    		TemplateGroupItem item = (TemplateGroupItem)e.nextElement() ;
    		al.setRow(i++, item.getGroupID() ) ;
    	}
   		return al ;
   }
   
   
   //------------------ Filters --------------------
   public void addFilter(
   	String filterID,
   	int ordinal 
   ) {
   	// Keyed by filter ID, so re-adding an ID replaces its ordinal.
   	filterhash.put( filterID, new TemplateFilterItem(filterID,ordinal) ) ;
   }
   
   
   public void clearFilters
   (
   ) {
   	filterhash.clear() ;
   }
   
   public IList getFilters
   (
   ) {
   	// Columns assetid and ordinal, with the ordinal as a decimal string, in hashtable order; the
   	// converting constructor reads filters back through these two names.
   	DoubleStringList dsl = new DoubleStringList(filterhash.size(), ASSETID,ORDINAL) ;
   	int i = 0 ;
   	Enumeration e = filterhash.elements() ;
   	while ( e.hasMoreElements() ) {
   		TemplateFilterItem tfi = (TemplateFilterItem)e.nextElement() ;
   		dsl.setRow(i++, tfi.getFilterID(), Integer.toString(tfi.getOrdinal()) ) ;
   	}
   	return dsl ;
   }
   
}
