/*
 * Maintains a per-asset-type mapping table that records which attribute ids each owner asset
 * carries, either directly (inherited column left null) or through another asset (inherited column
 * set to that asset's id). Inserts go through the catalog manager as "addrow"/"addrows" commands,
 * while deletes and reads are built as SQL strings and sent through the inherited executeSQL and
 * querySQL. Every id placed into SQL first passes through toId or toIdList, so a value that is not
 * a long makes the call throw AssetException before any statement runs. Methods that take many ids
 * split them into comma-separated batches of at most MAX_LIST and issue one statement per batch.
 * install must run before the other methods can find the table, and deinstall drops it.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.interfaces.AssetRList;
import com.zalralix.gator.util.Properties;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This class encapsulates the _AMap table of an asset type.
 * It provides a set of methods for updating the immediate and
 * inherited attribute mappings stored in that table.
 */

public class
AttributeMap extends 
BaseTable
{
    /**
     * SQL fragments with the spaces already in place, so that the statement builders below can
     * join them without adding separators.
     */
    private static final String DELETE_FROM_ = "DELETE FROM ";
    private static final String _WHERE_ = " WHERE ";
    private static final String _AND_ = " AND ";
    private static final String EQUALS = "=";
    private static final String _IS_NULL = " IS NULL";
    private static final String _AS_QASSETIDQ_FROM_ = " AS assetid FROM ";
    private static final String SELECT_ = "SELECT ";
    private static final String SELECT_DISTINCT_ = "SELECT DISTINCT ";
    private static final String _FROM_ = " FROM ";
    private static final String _INLP = " IN(";
    private static final String RP_AND_ = ") AND ";
    private static final String COMMA = ",";
    private static final String RP = ")";
    /**
     * Largest number of ids placed in one IN(...) list or batch; for example, 450 ids become three
     * statements with 200, 200 and 50 ids.
     */
    private static final int MAX_LIST = 200;
    
    private static final String ASSETID = "assetid";
    private static final String ATTRID = "attrid";

    /**
     * Column type used for all three id columns created in install.
     */
    public static final String ctObjectType = "BIGINT";

    /**
     * Appended to the asset type name passed to the constructor to form the table name, so a type
     * "X" is served by table "X_AMap".
     */
    public static final String AttrMapTableQualifier = "_AMap";

    public static final String AttrMapOwnerid = "ownerid";

    public static final String AttrMapAttributeid = "attributeid";

    public static final String AttrMapInherited = "inherited";

    /* Default attribute id column */
    private String AttributeIdField = AttrMapAttributeid;

    /**
     * Normalizes one id by trimming and reparsing it as a long, so " 42 " becomes "42"; null
     * becomes "null" through String.valueOf and, like any non-numeric text, is reported as an
     * AssetException.
     */
    private static String toId( String s ) throws AssetException
    {
        try
        {
            return Long.toString( Long.parseLong( String.valueOf( s ).trim() ) );
        }
        catch( NumberFormatException e )
        {
            throw new AssetException( e.getMessage(), false );
        }
    }

    private static String toIdList( String l ) throws AssetException
    {
        // The -1 limit keeps trailing empty pieces, so "1,2," yields an empty third id that fails
        // in toId instead of being silently dropped.
        String[] ids = String.valueOf( l ).split( COMMA, -1 );
        StringBuffer b = new StringBuffer();
        for( int i=0; i<ids.length; i++ )
        {
            if( i>0 )
                b.append(COMMA);
            b.append( toId( ids[i] ) );
        }
        return b.toString();
    }
    

    /**
     * Constructor that is provided the name of the asset type it
     * maps relationships for.
     *
     * @param T_ICS An instance of the current ICS
     * @param ASSETTYPE The name of the Asset Type to be serviced
     */
    public AttributeMap( ICS T_ICS, String ASSETTYPE )
	{
        // Table name is the asset type plus the "_AMap" suffix; all later statements use
        // getTableName() from the base class.
        super( T_ICS, ASSETTYPE + AttrMapTableQualifier );
	}

    /**
     * Installs the AMap table into the database.
     *
     * @throws AssetException If the installation process fails
     */
    public void install( String aclList ) throws AssetException
	{
        FTValList d = new FTValList();

        String c=null;
        d.setValString( "ftcmd", "createtable" );
        d.setValString( "aclList", aclList );
        d.setValString( "systable", "obj" );
        d.setValString( "tablename", getTableName() );
        d.setValString( "uploadDir", "\\" );
        // The value of the cc.null property is used as the nullability clause of the inherited
        // column, which must accept null because immediate rows leave it empty.
        c = Properties.getRequiredProperty( getICS(), "cc.null" );
        Properties.getRequiredProperty( getICS(), "cc.primary" );

        // Columns are passed as numbered colnameN/colvalueN pairs; owner and attribute ids are NOT
        // NULL, while inherited takes the clause read above.
        d.setValString( "colname0", AttrMapOwnerid );
        d.setValString( "colvalue0", ctObjectType + " NOT NULL" );

        d.setValString( "colname1", AttrMapAttributeid );
        d.setValString( "colvalue1", ctObjectType + " NOT NULL" );

        d.setValString( "colname2", AttrMapInherited );
        d.setValString( "colvalue2", ctObjectType + " " + c );

        callCatalogManager( d );

        // Three indexes follow the filters used below: owner alone, owner with inherited
        // (immediate lookups with IS NULL), and owner, attribute and inherited (single-row
        // inherited deletes). Each name gets a fresh suffix from genID so repeated installs across
        // asset types do not collide.
        executeSQL( "CREATE INDEX I" + getICS().genID( true ) + " ON " +
					getTableName() + " (" + AttrMapOwnerid + ")" );
        executeSQL( "CREATE INDEX FW_" + getICS().genID( true ) + " ON " +
					getTableName() + " (" + AttrMapOwnerid + "," +
					AttrMapInherited + ")" );
        executeSQL( "CREATE INDEX FW_" + getICS().genID( true ) + " ON " +
					getTableName() + " (" + AttrMapOwnerid + "," +
					AttrMapAttributeid + "," + AttrMapInherited + ")" );
	}

    /**
     * Drops the table; a failure from the catalog manager is caught and ignored, so this method
     * never reports an error.
     */
    public void
    deinstall()
	{
        FTValList d = new FTValList();
        d.setValString( "ftcmd", "deletetable" );
        d.setValString( "tablename", getTableName() );
		try
			{ callCatalogManager( d ); }
        catch( AssetException e )
			{ }
	}

    /**
     *
     * API Methods.
     */

    public void addImmediateAttribute( String assetid, String attrid ) throws AssetException
    {
        FTValList d = new FTValList();
        d.setValString( "ftcmd", "addrow" );
        d.setValString( "tablename", getTableName() );
        d.setValString( AttrMapOwnerid, assetid );
        d.setValString( AttrMapAttributeid, attrid );
        callCatalogManager( d );
    }

    /**
     * Builds one "addrows" command whose columns carry a row index suffix (ownerid0, attributeid0,
     * ownerid1, ...), so all attributes are inserted in a single catalog call.
     */
    public void addImmediateAttributes( String assetid, String[] attrlist ) throws AssetException
    {
        FTValList d = new FTValList();
        d.setValString( "ftcmd", "addrows" );
        d.setValString( "tablename", getTableName() );

        int i = 0;
        for(; i<attrlist.length; i++ )
        {
            d.setValString( AttrMapOwnerid + i, assetid );
            d.setValString( AttrMapAttributeid + i, attrlist[i] );
        }
        // An empty attribute list sends no command at all.
        if(i>0)
            callCatalogManager( d );
    }

    /**
     * The two arrays are parallel: attrlist[j] holds the attributes of assetlist[j], and attrlist
     * must be at least as long as assetlist. The suffix i runs across all assets, so two assets
     * with 2 and 3 attributes produce rows 0 to 4.
     */
    public void addImmediateAttributes( String[] assetlist, String[][] attrlist ) throws AssetException
    {
        FTValList d = new FTValList();
        d.setValString( "ftcmd", "addrows" );
        d.setValString( "tablename", getTableName() );

        int i = 0;
        for( int j=0; j<assetlist.length; j++ )
        {
            String assetid = assetlist[j];
            String[] _attrlist = attrlist[j];
            for( int k=0; k<_attrlist.length; k++, i++ )
            {
                d.setValString( AttrMapOwnerid + i, assetid );
                d.setValString( AttrMapAttributeid + i, _attrlist[k] );
            }
        }
        if(i>0)
            callCatalogManager( d );
    }


    /**
     * Inserts one row saying the owner asset has the attribute through the asset named by
     * inheritedid.
     */
    public void addInheritedAttribute( String assetid, String attrid, String inheritedid ) throws AssetException
	{
        FTValList d = new FTValList();
        d.setValString( "ftcmd", "addrow" );
        d.setValString( "tablename", getTableName() );

        d.setValString( AttrMapOwnerid, assetid );
        d.setValString( AttrMapAttributeid, attrid );
        d.setValString( AttrMapInherited, inheritedid );
        callCatalogManager( d );
	}

    /**
     * Same as the immediate batch form, with every row also tagged with the same inheritedid.
     */
    public void addInheritedAttributes( String assetid, String[] attrlist, String inheritedid ) throws AssetException
	{
        FTValList d = new FTValList();
        d.setValString( "ftcmd", "addrows" );
        d.setValString( "tablename", getTableName() );

        int i=0;
        for(; i<attrlist.length; i++ )
        {
            d.setValString( AttrMapOwnerid + i, assetid );
            d.setValString( AttrMapAttributeid + i, attrlist[i] );
            d.setValString( AttrMapInherited + i, inheritedid );
        }
        if(i>0)
            callCatalogManager( d );
	}

    /**
     * Copies the assetid column of each row into an array and delegates to the String[] overload;
     * a list without data inserts nothing.
     */
    public void addInheritedAttributes( IList assetlist, String[] attrlist, String inheritedid ) throws AssetException, NoSuchFieldException
    {
        if( !assetlist.hasData() )
            return;

        // The array is sized from numRows and filled by moving to rows 1, 2, ... until moveToRow
        // fails.
        String[] assetlist_ = new String[assetlist.numRows()];
        int i = 0;
        // 3 = absolute row positioning
        while( assetlist.moveToRow( 3, i + 1 ) )
            assetlist_[i++] = assetlist.getValue( ASSETID );
        addInheritedAttributes( assetlist_, attrlist, inheritedid );
    }
	
    /**
     * Inserts the full cross product of owners and attributes, all tagged with one inheritedid; 2
     * assets and 3 attributes give 6 rows numbered 0 to 5.
     */
    public void addInheritedAttributes( String[] assetlist, String[] attrlist, String inheritedid ) throws AssetException 
	{
        FTValList d = new FTValList();
        d.setValString( "ftcmd", "addrows" );
        d.setValString( "tablename", getTableName() );

        int count = 0;
        for( int i=0; i<assetlist.length; i++ )
        {
            String assetid = assetlist[i];
            for( int j=0; j<attrlist.length; j++ )
            {
                d.setValString( AttrMapOwnerid + count, assetid );
                d.setValString( AttrMapAttributeid + count, attrlist[j] );
                d.setValString( AttrMapInherited + (count++), inheritedid );
            }
        }
        if(count>0)
            callCatalogManager( d );
	}
    

    /**
     * All three arrays are parallel by index: group i pairs the owners in assetlist[i] with the
     * attributes in attrlist[i], tagged with inheritedid[i]. The single running counter keeps row
     * suffixes unique across groups in one "addrows" command.
     */
    public void addInheritedAttributes( String[][] assetlist, String[][] attrlist, String[] inheritedid ) throws AssetException 
	{
        FTValList d = new FTValList();
        d.setValString( "ftcmd", "addrows" );
        d.setValString( "tablename", getTableName() );

        int count = 0;
        for( int i=0; i<inheritedid.length; i++ )
        {
            String inherited = inheritedid[i];
            String[] assetlist_ = assetlist[i];
            String[] attrlist_ = attrlist[i];

            for( int k=0; k<assetlist_.length; k++ )
            {
                String assetid = assetlist_[k];
                for( int j=0; j<attrlist_.length; j++ )
                {
                    d.setValString( AttrMapOwnerid + count, assetid );
                    d.setValString( AttrMapAttributeid + count, attrlist_[j] );
                    d.setValString( AttrMapInherited + count, inherited );
                    count++;
                }
            }
        }
        if(count>0)
            callCatalogManager( d );
	}

    /**
     * Removes one immediate row; the IS NULL condition leaves inherited rows with the same owner
     * and attribute in place.
     */
    public void deleteImmediateAttribute( String assetid, String attrid ) throws AssetException
	{
		executeSQL( DELETE_FROM_ + getTableName() + _WHERE_ +
					AttrMapOwnerid + "=" + toId( assetid ) + _AND_ +
					AttrMapAttributeid + "=" + toId( attrid ) + _AND_ +
					AttrMapInherited + _IS_NULL );
	}

    /**
     * Removes one attribute from every owner's immediate mappings while keeping inherited rows.
     */
    public void deleteAllImmediateAttributes( String attrid ) throws AssetException
	{
		executeSQL( DELETE_FROM_ + getTableName() + _WHERE_ +
					AttrMapAttributeid + "=" + toId( attrid ) + _AND_ +
					AttrMapInherited + _IS_NULL );
	}

    public void deleteAllImmediateAttributesForAsset( String assetID ) throws AssetException
	{
		executeSQL( DELETE_FROM_ + getTableName() + _WHERE_ +
                    AttrMapOwnerid + EQUALS + toId( assetID ) + _AND_ +
                    AttrMapInherited + _IS_NULL );
	}

    /**
     * Joins the owner ids into batches of MAX_LIST and deletes the immediate rows of each batch;
     * an empty array runs no statement.
     */
    public void deleteAllImmediateAttributesForAssets( String[] assets ) throws AssetException
	{
        StringBuffer l = new StringBuffer();
        int i=0;
        for( int j=0; j<assets.length; j++ )
		{
            // The batch is flushed before the next id is appended, so each statement gets exactly
            // MAX_LIST ids and the remainder is sent after the loop.
            if( i==MAX_LIST )
			{
				deleteAttributesForList( l.toString() );
				l = new StringBuffer();
                i=0;
			}

			if( i>0 )
                l.append(COMMA);

            l.append(assets[j]);
			i++;
		}

		if(i>0)
			deleteAttributesForList( l.toString() );
	}

    protected void deleteAttributesForList( String l ) throws AssetException
	{
		executeSQL( DELETE_FROM_ + getTableName() + _WHERE_ +
					AttrMapOwnerid + _INLP + toIdList( l ) + RP +
					_AND_ + AttrMapInherited + _IS_NULL );
	}

    /**
     * Removes the single row that matches owner, attribute and the asset it was inherited from.
     */
    public void deleteInheritedAttribute( String assetID, String attributeID, String ownerID ) 
                throws AssetException
    {
        executeSQL( DELETE_FROM_ + getTableName() + _WHERE_ + AttrMapOwnerid + EQUALS + toId( assetID ) + _AND_ +
            AttrMapAttributeid + EQUALS + toId( attributeID ) + _AND_ + AttrMapInherited + EQUALS + toId( ownerID ) );
    }

    /**
     * Removes, for one owner, the listed attributes that came from one source asset, in batches of
     * MAX_LIST attribute ids.
     */
    public void deleteInheritedAttributes( String ownerID, String[] attrlist, String inheritedFrom ) 
	    throws AssetException
	{
        if( attrlist.length == 0 )
            return;

		StringBuffer l = new StringBuffer();
		int i=0;
		for( int j=0; j<attrlist.length; j++ )
		{
			if( i==MAX_LIST )
			{
				deleteInheritedAttributesFromList( ownerID, inheritedFrom, l.toString() );
				l = new StringBuffer();
                i=0;
			}

            if( i>0 )
                l.append(COMMA);
            l.append(attrlist[j]);
			i++;
		}

		if(i>0)
			deleteInheritedAttributesFromList( ownerID, inheritedFrom, l.toString() );
	}

    protected void deleteInheritedAttributesFromList( String assetID, String inheritedFrom, 
            String list ) throws AssetException
	{
		executeSQL( DELETE_FROM_ + getTableName() + _WHERE_ +
					AttrMapOwnerid + EQUALS + toId( assetID ) +
					_AND_ + AttrMapAttributeid + _INLP + toIdList( list ) + RP_AND_ +
                    AttrMapInherited + EQUALS + toId( inheritedFrom ) );
	}

    /**
     * Like the owner-specific form, but removes the listed attributes inherited from the source
     * asset for every owner in the table.
     */
    public void deleteInheritedAttributes( String[] attrlist, String inheritedFrom ) throws AssetException
	{
        if( attrlist.length == 0 )
            return;

		StringBuffer l = new StringBuffer();
		int i=0;
		for( int j=0; j<attrlist.length; j++ )
		{
			if( i==MAX_LIST )
			{
				deleteInheritedAttributesFromList( inheritedFrom, l.toString() );
				l = new StringBuffer();
                i=0;
			}

            if( i>0 )
                l.append(COMMA);
			l.append(attrlist[j]);
			i++;
		}

		if(i>0)
			deleteInheritedAttributesFromList( inheritedFrom, l.toString() );
	}

    protected void deleteInheritedAttributesFromList( String inheritedFrom, 
            String list ) throws AssetException
	{
		executeSQL( DELETE_FROM_ + getTableName() + _WHERE_ +
					AttrMapAttributeid + _INLP + toIdList( list ) + RP_AND_ +
                    AttrMapInherited + EQUALS + toId( inheritedFrom ) );
	}
    
    /**
     * The arrays are parallel: attrlist[i] lists the attributes to drop that were inherited from
     * inheritedFrom[i]. Sources with the same attribute set are grouped so that one pair of IN
     * lists covers all of them, which cuts the number of statements.
     */
    public void deleteInheritedAttributes( String[][] attrlist, String[] inheritedFrom ) throws AssetException
	{
		if( inheritedFrom.length == 0 )
			return;

		// Group the attribute lists together...
		// for each set of attributes, create a set of inherited objects...
		Hashtable	h = new Hashtable();
		for( int i=0; i<inheritedFrom.length; i++ )
		{
			String ownerID = inheritedFrom[i];
			String[] attrlist_ = attrlist[i];

			// AttributeSet sorts the given array in place, so the caller's attrlist[i] is
			// reordered, and sets listing the same ids in different orders end up in the same
			// group.
			AttributeSet attrSet = new AttributeSet( attrlist_ );
            Hashtable objHash = (Hashtable)h.get( attrSet );
			if( objHash == null )
			{
                objHash = new Hashtable();
				h.put( attrSet, objHash );
			}

            // Keyed by the id itself, so a source listed twice for the same attribute set is
            // deleted only once.
            objHash.put( ownerID, ownerID );
		}

		for( Enumeration e = h.keys(); e.hasMoreElements(); )
		{
			AttributeSet attrSet = (AttributeSet)e.nextElement();
			String[] attrlist_ = attrSet.getAttributeList();

			Hashtable objHash = (Hashtable)h.get( attrSet );
			StringBuffer l = new StringBuffer();
			int i=0;
			for( Enumeration e_ = objHash.keys(); e_.hasMoreElements(); )
			{
				String inheritedFrom_ = (String)e_.nextElement();
				// Source ids of one group are batched by MAX_LIST; each batch is then crossed with
				// the group's attributes, which deleteInheritedAttributesFromList batches again.
				if( i==MAX_LIST )
				{
					deleteInheritedAttributesFromList( attrlist_,
													   l.toString() );
					l = new StringBuffer();
                    i =0;
				}

                if( i>0 )
                    l.append(COMMA);
				l.append(inheritedFrom_);
				i++;
			}
			
			if( i>0 )
				deleteInheritedAttributesFromList( attrlist_, l.toString() );
		}
	}

    /**
     * l1 holds attribute ids and l2 an already joined list of source ids; the attributes are
     * batched by MAX_LIST so neither IN list exceeds that size. For example, 250 attributes and
     * one source batch give two statements, with 200 and 50 attribute ids.
     */
    protected void deleteInheritedAttributesFromList( String[] l1, 
            String l2 ) throws AssetException
	{
		StringBuffer l1s = new StringBuffer();
		int i=0;
		for( int j=0; j<l1.length; j++ )
		{
			if( i==MAX_LIST )
			{
				deleteInheritedAttributesFromListFromList( l2,
														   l1s.toString() );
				l1s = new StringBuffer();
                i = 0;
			}
            if( i>0 )
                l1s.append(COMMA);
			l1s.append(l1[j]);
			i++;
		}
		if(i>0)
			deleteInheritedAttributesFromListFromList( l2, l1s.toString() );
	}

    /**
     * Deletes rows whose attribute is in l1 and whose inherited source is in l2; immediate rows
     * never match because their inherited column is null.
     */
    protected void deleteInheritedAttributesFromListFromList( String l2, String l1 )
            throws AssetException
	{
		executeSQL( DELETE_FROM_ + getTableName() + _WHERE_ +
					AttrMapAttributeid + _INLP + toIdList( l1 ) + RP_AND_ +
                    AttrMapInherited + _INLP + toIdList( l2 ) + RP );
	}

    /**
     * Removes every row of the owner, both immediate and inherited.
     */
    public void deleteAsset( String assetID ) throws AssetException
	{
		executeSQL( DELETE_FROM_ + getTableName() + _WHERE_ +
					AttrMapOwnerid + EQUALS + toId( assetID ) );
	}

    /**
     * Removes every row for the attribute across all owners, whatever its inherited value.
     */
    public void deleteAttribute( String attrID ) throws AssetException
    {
        executeSQL( DELETE_FROM_ + getTableName() + _WHERE_ +
            AttrMapAttributeid + EQUALS + toId( attrID ) );
    }

    /**
     * The attribute id is aliased as assetid, so callers read each immediate attribute id from the
     * "assetid" column.
     */
    public IList getImmediateAttributes( String assetid ) throws AssetException
	{
        return querySQL( SELECT_ + AttrMapAttributeid + _AS_QASSETIDQ_FROM_ +
                         getTableName() + _WHERE_ + AttrMapOwnerid + EQUALS + toId( assetid ) + _AND_ +
                         AttrMapInherited + _IS_NULL );
	}

    /**
     * Queries immediate attributes for many owners in batches of MAX_LIST and passes each batch
     * result to one AssetRList together with the ownerid column name. A NoSuchFieldException from
     * that merge sets an error number on the ICS and is rethrown as AssetException.
     */
    public AssetRList getImmediateAttributesMultipleAssets( String[] assets ) throws AssetException
	{
		AssetRList r = new AssetRList();

        try
        {
            StringBuffer l = new StringBuffer();
            int i=0;
            for( int j=0; j<assets.length; j++ )
            {
                if( i==MAX_LIST )
                {
                    IListBasic il = getImmediateAttributesList( l.toString() );
                    r.addList( il, AttrMapOwnerid );
                    l = new StringBuffer();
                    i = 0;
                }
                if( i>0 )
                    l.append(COMMA);
                l.append(assets[j]);
                i++;
            }
            if(i>0)
            {
                IListBasic il = getImmediateAttributesList( l.toString() );
                r.addList( il, AttrMapOwnerid );
            }
        }
		catch( NoSuchFieldException e )
		{
			e.printStackTrace();
			getICS().SetErrno( -13050 );
			throw new AssetException( e.getMessage(), false );
		}

		return r;
	}

    protected IListBasic getImmediateAttributesList( String l ) throws AssetException
	{
		// Returns the owner column as well, since one result mixes several owners, with the
		// attribute id again aliased as assetid.
		return querySQL( SELECT_ + AttrMapOwnerid + COMMA + AttrMapAttributeid +_AS_QASSETIDQ_FROM_ +
						 getTableName() + _WHERE_ +
						 AttrMapOwnerid + _INLP + toIdList( l ) + RP +
						 _AND_ + AttrMapInherited + _IS_NULL );
	}



    /**
     * Collects the immediate and inherited attribute ids for all owners given as the map's values.
     * Results from each batch of MAX_LIST owners are kept and their row counts summed, so the
     * DoubleStringList is created at its exact final size before copying.
     */
    public IList getCompleteAttributes( Map assets ) throws AssetException
	{
        Vector v = new Vector();
		int count = 0;
		StringBuffer l = new StringBuffer();
		int i=0;
        for( Iterator itr = assets.values().iterator(); itr.hasNext(); )
		{
			// The check runs before next() is called, so a full batch is queried before the next
			// id is appended.
			if( i==MAX_LIST )
			{
				IList x = getAttributesList( l.toString() );
				v.addElement(x);
				count += x.numRows();
                i=0;
                l = new StringBuffer();
			}
            String id = (String)itr.next();
            if( i>0 )
                l.append(COMMA);
            l.append(id);
            i++;
		}

		if(i>0)
		{
			IList x = getAttributesList( l.toString() );
			v.addElement(x);
			count += x.numRows();
		}
		
		// The output columns are named assetid and attrid, holding the owner and attribute ids
		// taken from each batch row.
		DoubleStringList dsl = new DoubleStringList( count, ASSETID, ATTRID );
		i=0;
		try
        {
            // j is the output row index across all batches, while k restarts at each batch; moving
            // to row k+1 fails after the last row and ends the inner loop.
            int j=0;
            while( i<v.size() )
			{
				IList x = (IList)v.elementAt(i++);
				// 3 = absolute row positioning
				for( int k=0; x.moveToRow( 3, k + 1 ); k++ )
					dsl.setRow( j++, x.getValue( AttrMapOwnerid ), x.getValue( AttrMapAttributeid ) );
			}


            return dsl;
        }
		catch( NoSuchFieldException e )
		{
			e.printStackTrace();
			getICS().SetErrno( -13050 );
			throw new AssetException( e.getMessage(), false );
		}
	}

    protected IList getAttributesList( String l ) throws AssetException
	{
		// DISTINCT removes duplicate owner and attribute pairs within a batch, since the same
		// attribute can be both immediate and inherited, or inherited from several sources.
		return querySQL( SELECT_DISTINCT_ + AttrMapAttributeid + COMMA + AttrMapOwnerid +
						 _FROM_ + getTableName() +
						 _WHERE_ + AttrMapOwnerid + _INLP + toIdList( l ) + RP );
	}

    /**
     * Returns each attribute id of one owner once, from both immediate and inherited rows, under
     * the assetid alias.
     */
    public IList getCompleteAttributes( String asset ) throws AssetException
	{
		return querySQL( SELECT_DISTINCT_ + AttrMapAttributeid + _AS_QASSETIDQ_FROM_ +
						 getTableName() + _WHERE_ +
						 AttrMapOwnerid + EQUALS + toId( asset ) );
	}

    /**
     * Takes the owner ids from the map's values and deletes all their rows in batches of MAX_LIST.
     */
    public void deleteOwners( Map l ) throws AssetException
	{
		StringBuffer b = new StringBuffer();
		int i=0;
		for( Iterator itr = l.values().iterator(); itr.hasNext(); )
		{
			if( i==MAX_LIST )
			{
				executeDelete( b.toString() );
				i=0;
				b = new StringBuffer();
			}
                
			String id = (String)itr.next();
			if(i>0)
				b.append(COMMA);
			b.append(id);
			i++;
		}
            
		if( i>0 )
		{
			executeDelete( b.toString() );
		}
	}

    /**
     * Deletes every row whose owner is in the joined id list, without regard to the inherited
     * column.
     */
    protected void executeDelete( String b ) throws AssetException
	{
		executeSQL( DELETE_FROM_ + getTableName() + _WHERE_ +
					AttrMapOwnerid + _INLP + toIdList( b ) + RP );
	}


    /**
     *
     * Defined Internal Classes.
     *
     */

    protected class AttributeSet
    {
        /**
         * Holds the very array handed to the constructor, sorted there, and getAttributeList
         * returns that same array.
         */
        protected String[] localCopy;

        public AttributeSet( String[] attributeList )
        {
            localCopy = attributeList;
            Arrays.sort( localCopy );
        }

        /**
         * Mixes each element's hash with shifts of the running value; since the array is sorted,
         * the result depends only on which ids are present, not on the order they were given.
         */
        public int hashCode()
        {
            int rval=0;
            int i = 0;
            while( i<localCopy.length )
            {
                int h = localCopy[i++].hashCode();
                rval = (rval<<3) + (rval>>2) + (h<<3) + (h>>2);
            }

            return rval;
        }
        
        /**
         * Two sets are equal when their sorted arrays have the same length and match element by
         * element, keeping the hashing in the grouping table consistent with this comparison.
         */
        public boolean equals( Object o )
        {
            if( !(o instanceof AttributeSet) )
                return false;

            AttributeSet as = (AttributeSet)o;

            if( as.localCopy.length != this.localCopy.length )
                return false;

            for( int i=0; i<this.localCopy.length; i++ )
                if( as.localCopy[i] != this.localCopy[i] )
                    return false;

            return true;
        }

        public String[] getAttributeList()
        {
            return localCopy;
        }
    }


}
