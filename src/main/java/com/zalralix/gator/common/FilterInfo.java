/*
 * Keeps, per filter ID, the query lists a filter works from, and hands them back either raw or
 * wrapped so that each row also answers "required" and "multiple". addFilter stores a FilterInst
 * in a Hashtable keyed by filter ID, and the per-ID getters look it up, returning null for an
 * unknown ID. Each FilterInst builds its RList wrappers lazily from its query results on the first
 * request and reuses them afterwards. An RList reads columns from the wrapped list row by row and
 * computes the two extra columns by reflectively calling FilterDescription methods with the filter
 * ID and the row's assetid.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.gator.interfaces.IFilterInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

public class FilterInfo
implements IFilterInfo {
	// One of these per filter
	public class FilterInst {
	    //********************************************************************
	    // Filter wants to get the lists of attributes, groups, and
	    // recommendations. We pass an RList instead of the plain list so
	    // the filter will then be able to query our custom columns
	    // 'required' and 'multiple'.
	    //********************************************************************
	    private IList attrInfo = null;
	    /**
	     * Like attrInfo above, these cached wrappers stay null until their getter first builds
	     * them, so later calls return the same RList.
	     */
	    private IList groupInfo = null;
	    private IList relInfo = null;
	    
	    /**
	     * These are the raw query lists given to the constructor; groups feeds getGroupInfo, while
	     * getGroups returns groupsJustAsset instead.
	     */
	    private IQueryList attrs, groups, groupsJustAsset, rels;
	    
	    /**
	     * This FilterDescription is shared from the outer FilterInfo, and the required/multiple
	     * methods are invoked on it to fill the extra columns.
	     */
	    private FilterDescription fd;
	    private String filterID;
	    
	    // groupsJustAsset is a list of just assets and no associated subtypes.
	    public FilterInst( String filterID,
	    		IQueryList attrInfo, IQueryList groupInfo,
	    		IQueryList groupsJustAsset, IQueryList relInfo, FilterDescription filterDesc ) {
	    	attrs = attrInfo; groups = groupInfo; this.groupsJustAsset = groupsJustAsset; 
	    	rels = relInfo; fd = filterDesc;
	        this.filterID = filterID;
	    }
	    
	    /**
	     * Both reflected methods take two String arguments, the filter ID and the asset ID, which
	     * is why the parameter array holds two String classes. If a method lookup fails, the stack
	     * trace is printed and attrInfo stays null, so this call returns null and the next call
	     * tries again.
	     */
	    public IList getAttributeInfo() throws AssetException {
	    	if (attrInfo == null) {
    	        Class []classes = new Class[2];
    	        classes[0] = String.class; classes[1] = String.class;
    	        try {
    	        	// getResults is run only on this first build, and the RList takes its row
    	        	// count from those results.
    	        	attrInfo = new RList(filterID, 
    	        			attrs.getResults(),
    	        			fd,
    	        			FilterDescription.class.getMethod("getAttributeRequired", classes),
    	        			FilterDescription.class.getMethod("getAttributeMultiple", classes)); 
    	        		} catch( NoSuchMethodException e ) {
    	        			e.printStackTrace();
    	        		}
	    	}
	    	
	        return attrInfo;
	    }
	    
	    /**
	     * Uses the same lazy build as getAttributeInfo, but with the full groups list and the
	     * group required/multiple checks.
	     */
	    public IList getGroupInfo() throws AssetException {
	    	if (groupInfo == null) {
    	        Class []classes = new Class[2];
    	        classes[0] = String.class; classes[1] = String.class;
    	        try {
    	        	groupInfo = new RList(filterID, 
    	        			groups.getResults(),
    	        			fd,
    	        			FilterDescription.class.getMethod("getGroupRequired", classes),
    	        			FilterDescription.class.getMethod("getGroupMultiple", classes)); 
    	        		} catch( NoSuchMethodException e ) {
    	        			e.printStackTrace();
    	        		}
	    	}
	    	
	        return groupInfo;
	    }
	    
	    /**
	     * Uses the same lazy build for relationships, backed by the recommendation
	     * required/multiple checks on FilterDescription.
	     */
	    public IList getRelationshipInfo() throws AssetException {
	    	if (relInfo == null) {
    	        Class []classes = new Class[2];
    	        classes[0] = String.class; classes[1] = String.class;
    	        
    	        try {
    	        	relInfo = new RList(filterID,
    	        			rels.getResults(),
    	        			fd,
    	        			FilterDescription.class.getMethod("getRecommendationRequired", classes),
    	        			FilterDescription.class.getMethod("getRecommendationMultiple", classes)); 
    	        		} catch( NoSuchMethodException e ) {
    	        			e.printStackTrace();
    	        		}
	    	}
	    	
	        return relInfo;
	    }
	    
	    public IQueryList getAttributes() {
	    	return attrs;
	    }
	    
	    /**
	     * Returns the asset-only group list, not the groups list behind getGroupInfo, which also
	     * carries subtypes.
	     */
	    public IQueryList getGroups() {
	        return groupsJustAsset;
	    }
	    
	    public IQueryList getRelationships() {
	        return rels;
	    }
	}
	
	//***************************************************************************
	// RList is used to wrap IList so we can add columns to it via reflection.
	// It adds the columns 'required' and 'multiple', which tell the filter
	// if the op considers this entry required or multiple.
	//***************************************************************************
	public class RList
	extends BaseList
	implements IList {
	    /**
	     * This filter ID is passed as the first argument to every reflected call.
	     */
	    private String filterID;
	    /**
	     * The wrapped list holds the real columns, and this list's cursor position is copied onto
	     * it before each read.
	     */
	    private IList baseList;
	    
	    //*****************************************************************
	    // Info for using reflection to get data values from checkObject.
	    //*****************************************************************
	    private Object checkObject;
	    // Method used to check if required, returns Boolean

	    private Method requiredMethod;
	    // Method used to check if multiple, returns Boolean

	    private Method multipleMethod;
	    
	    public RList( String filterID, IList baseList, 
	    		Object checkObject,
	    		Method requiredMethod, Method multipleMethod ) {
	        // The row count is taken from baseList once, through the BaseList constructor.
	        super( baseList.numRows() );
	        this.filterID = filterID;
	        this.baseList = baseList;
	        this.checkObject = checkObject;
	        this.requiredMethod = requiredMethod;
	        this.multipleMethod = multipleMethod;
	    }
	    
	    /**
	     * The copy shares baseList, checkObject and both methods with this list; only its name
	     * differs.
	     */
	    public IList clone( String newName ) {
	        RList il = new RList( filterID, baseList, checkObject, 
	        		requiredMethod, multipleMethod );
	        il.rename( newName );
	        return( il );
	    }
	    
	    /**
	     * Flushes the wrapped list first, then the inherited BaseList.
	     */
	    public void flush() {
	        baseList.flush();
	        super.flush();
	    }
	    
	    /**
	     * Indexes past the wrapped columns map to the two added ones: with 3 base columns, index 3
	     * gives "required", 4 gives "multiple", and 5 or more gives null.
	     */
	    public String getColumnName( int i ) {
	        if( i < baseList.numColumns() ) return( baseList.getColumnName( i ) );
	        i -= baseList.numColumns();
	        if( i == 0 ) return( "required" );
	        if( i == 1 ) return( "multiple" );
	        return( null );
	    }
	
	    public Object getObject(String colname)
	    throws NoSuchFieldException {
	    	// Moves the wrapped list to the row matching this list's current row before reading,
	    	// so both stay in step.
	    	baseList.moveToRow( 3, super.currentRow + 1 );
	    	// The two added columns have no object form here, so they yield null rather than a
	    	// lookup in baseList.
	    	if( colname.equals( "required" ) ) return( null );
	    	if( colname.equals( "multiple" ) ) return( null );
	    	return( baseList.getObject( colname ) );
	    }
	    
	    public String getValue(String colname)
	    throws NoSuchFieldException {
	    	String rval;
	    	// This does the same row sync as getObject, and it must happen before the "assetid"
	    	// read below so the check runs for the current row.
	    	baseList.moveToRow( 3, super.currentRow + 1 );
	    	//***************************************************************
	    	// Use reflection to invoke methods to check these parameters.
	    	//***************************************************************
	    	try {
	    		if( colname.equals( "required" ) ) {
	    			Object []objects = new Object[2];
	    			// The reflected method receives the filter ID and the assetid of the current
	    			// row; a true result becomes "T" and false becomes "F".
	    			objects[0] = filterID; objects[1] = baseList.getValue( "assetid" );
	    			rval = ((Boolean)(requiredMethod.invoke( checkObject, objects ))).
	    			booleanValue() ? "T" : "F";
	    		} else if( colname.equals( "multiple" ) ) {
	    			Object []objects = new Object[2];
	    			objects[0] = filterID; objects[1] = baseList.getValue( "assetid" );
	    			rval = ((Boolean)(multipleMethod.invoke( checkObject, objects ))).
	    			booleanValue() ? "T" : "F";
	    		} else rval = baseList.getValue( colname );
	    	} catch( IllegalAccessException e ) {
	    		// Any reflection failure is printed and reported as a null value rather than
	    		// thrown, while a NoSuchFieldException from baseList still propagates.
	    		System.out.println( "Illegal access" );
	    		e.printStackTrace();
	    		return( null );
	    	} catch( IllegalArgumentException e ) {
	    		System.out.println( "Illegal argument" );
	    		e.printStackTrace();
	    		return( null );
	    	} catch( InvocationTargetException e ) {
	    		// The reflected method threw an exception.
	    		System.out.println( "Exception in reflected method" );
	    		e.printStackTrace();
	    		return( null );
	    	}
	    	return( rval );
	    }
	    
	    public int numColumns() {
	        // Two columns are added after the wrapped ones, matching getColumnName.
	        return( baseList.numColumns() + 2 );
	    }
	}
	
	/**
	 * Maps filter ID to FilterInst; adding the same ID again replaces the earlier entry along with
	 * its cached wrappers, and a null ID is rejected by Hashtable with a NullPointerException.
	 */
	private Hashtable infoHash = new Hashtable();
	
    private FilterDescription filterDesc;
	
    public FilterInfo( FilterDescription filterDesc ) {
        this.filterDesc = filterDesc;
    }
    
    public void addFilter( String filterID, IQueryList attrInfo, IQueryList groupInfo,
    		IQueryList groupJustAsset, IQueryList relInfo ) {       
        // Every FilterInst built here shares this object's FilterDescription.
        FilterInst inst = new FilterInst( filterID, attrInfo, groupInfo, groupJustAsset,
        		relInfo, filterDesc );
        infoHash.put( filterID, inst );
    }
    
    public IList getAttributeInfo( String filterID )
    throws AssetException {
        // An unknown filter ID gives null here and in every lookup below, without an exception.
        FilterInst inst = (FilterInst)infoHash.get( filterID );
        if( inst == null ) return( null );
        return( inst.getAttributeInfo() );
    }
    
    public IList getGroupInfo( String filterID )
    throws AssetException {
        FilterInst inst = (FilterInst)infoHash.get( filterID );
        if( inst == null ) return( null );
        return( inst.getGroupInfo() );
    }
    
    public IList getRelationshipInfo( String filterID )
    throws AssetException {
        FilterInst inst = (FilterInst)infoHash.get( filterID );
        if( inst == null ) return( null );
        return( inst.getRelationshipInfo() );
    }
    
    public IQueryList getAttributes( String filterID ) {
        FilterInst inst = (FilterInst)infoHash.get( filterID );
        if( inst == null ) return( null );
        return( inst.getAttributes() );
    }
    
    public IQueryList getGroups( String filterID ) {
        FilterInst inst = (FilterInst)infoHash.get( filterID );
        if( inst == null ) return( null );
        return( inst.getGroups() );
    }
    
    public IQueryList getRelationships( String filterID ) {
        FilterInst inst = (FilterInst)infoHash.get( filterID );
        if( inst == null ) return( null );
        return( inst.getRelationships() );
    }
    
    public Enumeration getFilters() {
        // Enumerates the registered filter IDs in Hashtable order, which is not insertion order.
        return( infoHash.keys() );
    }
}
