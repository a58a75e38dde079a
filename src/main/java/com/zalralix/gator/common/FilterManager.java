/*
 * Manages the "Filters" table, whose rows name a filter, describe it, and give the class and
 * argument string used to build it. Writes go through the catalog manager as FTValList commands
 * carrying the table name, an ftcmd and column values, while reads are SQL queries through
 * BaseTable. loadFilter turns a row into a live IFilter by parsing the argument string and calling
 * the class's FTValList constructor reflectively, and addFilter inserts or updates a row by name.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IFilter;
import com.zalralix.gator.interfaces.IFilterManager;

import java.lang.reflect.Constructor;

public class FilterManager
extends BaseTable
implements IFilterManager {
	/**
	 * These are the column names of the Filters table; add and delete use the same names as string
	 * literals.
	 */
	private static final String filterKeyField = "name";
	private static final String filterDescField = "description";
	private static final String filterClass = "classname";
	private static final String filterArgs = "args";
	
	public FilterManager( ICS ics ) {
		super( ics, "Filters" );
	}
	
	/**
	 * Always issues an insert; unlike addFilter, it does not check whether the name is already
	 * present.
	 */
	public void add( String name, String descr, String classname, String args )
	throws AssetException {
        FTValList list = new FTValList();
        list.setValString( "tablename", getTableName() );
        list.setValString( "ftcmd", "addrow" );        
        list.setValString( "name", name );
        list.setValString( "description", descr );
        list.setValString( "classname", classname );
        list.setValString( "args", args );
        callCatalogManager( list );
	}
	
    public void delete( String name )
    throws AssetException {
        FTValList list = new FTValList();
        list.setValString( "tablename", getTableName() );
        list.setValString( "ftcmd", "deleterow" );
        list.setValString( "name", name );
        callCatalogManager( list );
    }
    
    public IList findFilters()
    throws AssetException {
        // Returns every filter row, sorted by name ascending.
        return( querySQL( "SELECT * FROM " + getTableName() +
        		" ORDER BY " + filterKeyField + " ASC" ) );
    }

	public IFilter loadFilter(String filterKey) throws AssetException {
        // The key is passed through quoteSQLString before being placed in the WHERE clause.
        IList row = querySQL( "SELECT * FROM " + getTableName() + " WHERE " +
        		filterKeyField + "=" + quoteSQLString( filterKey ) );
        // A name that is not in the table gives null, not an exception.
        if( !row.hasData() ) return( null );
        try {
            String className = row.getValue( filterClass );
            String arguments = row.getValue( filterArgs );
            FTValList args = new FTValList();
            // Parses the stored argument string into the FTValList that is handed to the
            // constructor.
            Utilities.getParams( arguments, args, true );
            // The filter class must have a constructor taking an FTValList.
            Class x = Class.forName( className );
            Class []params = new Class[1];
            params[0] = FTValList.class;
            // Requires a public constructor whose only parameter is FTValList; a class without one
            // fails with NoSuchMethodException, which is caught below.
            Constructor c = x.getConstructor( params );
            Object []argarray = new Object[1];
            argarray[0] = args;
            Object z = c.newInstance( argarray );
            if( !(z instanceof IFilter) )
                throw new Exception("Class does not implement IFilter");    
            return( (IFilter)(z) );
        } catch (NoSuchFieldException e) {
           // Every failure, including a class that is not an IFilter, sets the ICS error number to
           // -13050 and rethrows as an AssetException with the cause's message.
           getICS().SetErrno( -13050 );
           throw new AssetException( e.getMessage() );
        } catch (Exception e) {
            getICS().SetErrno( -13050 );
            throw new AssetException( e.getMessage() );
        }    	
    }

	public IList findByName(String filterKey) throws AssetException {
        return( querySQL( "SELECT * FROM " + getTableName() +
        		" WHERE " + filterKeyField + "=" + quoteSQLString(filterKey)) );
	}
	
	public void addFilter( IList filter ) throws AssetException {
        FTValList list = new FTValList();
        list.setValString( "tablename", getTableName() );
        try {

        list.setValString( "name", 
        		filter.getValue( filterKeyField ) );
        list.setValString( "description", 
        		filter.getValue( filterDescField ) );
        list.setValString( "classname", 
        		filter.getValue( filterClass ) );
        list.setValString( "args", 
        		filter.getValue( filterArgs ) );
        // Update the row if a filter with this name exists, otherwise add it.
        IList existingFilter = findByName( filter.getValue( filterKeyField ) );
        // An existing row is updated in place with "updaterow2", listing the three non-key columns
        // in updaterowNullColumns; otherwise a new row is added.
        if( null != existingFilter && existingFilter.hasData() ) {
            list.setValString( "ftcmd", "updaterow2" );
            list.setValString( "updaterowNullColumns",
            		filterDescField + "," + filterClass + "," + filterArgs );
            callCatalogManager( list );
        } else {
            list.setValString( "ftcmd", "addrow" );          
            callCatalogManager( list );
        }
        } catch( NoSuchFieldException e ) {
            // A source row missing any of the four columns is reported as an AssetException.
            throw new AssetException( e );
        }
	}
}
