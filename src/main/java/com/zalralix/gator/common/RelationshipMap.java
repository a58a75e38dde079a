package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.AssetRList;
import com.zalralix.gator.util.Properties;

import java.util.Iterator;
import java.util.Map;

/**
 * One table per owning asset type. Each row links an owner to a related asset under a relationship
 * ID, with a confidence and an optional filter ID.
 */
public class RelationshipMap	extends	BaseTable
	{
	
	private static final String ctObjectType = "BIGINT";  //Make objid a bigint
		
    private static final String RelMapTableQualifier = "_RMap";
    
    private static final String RelMapOwnerid = "ownerid";
    private static final String RelMapRelid = "relid";
    private static final String RelMapAssetType = "assettype";
    private static final String RelMapAssetID = "assetid";
    private static final String RelMapConfidence = "confidence";
    private static final String RelMapFilter = "filterid";
    /**
     * Caps the IDs in one IN list. Longer arrays go in batches, e.g. 450 IDs as 200, 200 and 50.
     */
    private static final int MAX_LIST = 200;
    
    private static final String DELETE_FROM_ = "DELETE FROM ";
    private static final String _WHERE_ = " WHERE ";
    private static final String EQUALS = "=";
    private static final String SELECT_ = "SELECT ";
    private static final String _AS_QRELATIONSHIPIDQCOMMA = " AS relationshipid,";
    private static final String _AS_QASSETTYPEQCOMMA = " AS assettype,";
    private static final String _AS_QASSETIDQCOMMA = " AS assetid,";
    private static final String _AS_QCONFIDENCEQCOMMA = " AS confidence,";
    private static final String _AS_QDERIVEDQ_FROM_ = " AS derived FROM ";
    private static final String FROM_ = "FROM ";
    private static final String FROM_LPSELECT_ = "FROM (SELECT ";
    private static final String RELATIONSHIPID = "relationshipid";
    private static final String ASSETTYPE = "assettype";
    private static final String ASSETID = "assetid";
    private static final String CONFIDENCE = "confidence";
    private static final String DERIVED = "derived";
    /**
     * Always false, so a WHERE built from it matches no rows.
     */
    private static final String ONELTZERO = "1<0";
    private static final String LP = "(";
    private static final String _OR_ = " OR ";
    private static final String RP = ")";
    private static final String _INLP = " IN(";
    private static final String SELECT_DISTINCT_ = "SELECT DISTINCT ";
    private static final String _FROM_ = " FROM ";
    private static final String _AND_ = " AND ";
    private static final String SELECT_VVDOT = "SELECT vv.";
    private static final String _AS_ASSETIDCOMMAVVDOTCONFIDENCE_FROM_LPSELECT_ =
    							" AS assetid,vv.confidence FROM (SELECT ";
    private static final String COMMAMAXLP = ",MAX(";
    private static final String RP_AS_QCONFIDENCEQ_FROM_ = ") AS confidence FROM ";
    private static final String _GROUP_BY_ = " GROUP BY ";
    private static final String RP_VV = ") vv";
    private static final String VVDOTCONFIDENCE = "vv.confidence";
    private static final String MAXLP = "MAX(";
    private static final String DOT = ".";
    private static final String SPACE = " ";
    private static final String J = "j"; 
    private String owningAssetType;

    /**
     * @param cs					ICS context
     * @param owningAssetTypeName	asset type owning the relationship table
     */
    public RelationshipMap(ICS cs, String owningAssetTypeName)
        {
        // The table name is the owning type plus "_RMap", e.g. "Article" gives "Article_RMap".
        super(cs, owningAssetTypeName + RelMapTableQualifier  );
		owningAssetType = owningAssetTypeName;
        }
    
    /**
     * @throws AssetException
     */
    public void install(String aclList) throws AssetException
        {
        FTValList list=new FTValList();//prepare a value list object
        
        

        list.setValString("ftcmd","createtable");	// this is a create table operation
        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");		// objects added to the table should be
                            				// in obj.
        list.setValString("tablename",getTableName());	// table name

		// put the columns as indexed values.  This is required.
		String nullValue = Properties.getRequiredProperty(getICS(), "cc.null");
		String varcharValue = Properties.getRequiredProperty(getICS(), "cc.varchar");
		String numericValue = Properties.getRequiredProperty(getICS(), "cc.numeric");
		// Return value unused. Only the lookup itself is done.
		Properties.getRequiredProperty(getICS(), "cc.primary");

		list.setValString("colname0",RelMapOwnerid);
		// Only ownerid and relid are NOT NULL. The other columns may be left empty.
		list.setValString("colvalue0",ctObjectType + " NOT NULL"); 
		
		list.setValString("colname1",RelMapRelid);
		list.setValString("colvalue1",ctObjectType + " NOT NULL"); 
		
		list.setValString("colname2",RelMapAssetType);
		list.setValString("colvalue2",varcharValue + "(32) " + nullValue); 
		
		list.setValString("colname3",RelMapAssetID);
		list.setValString("colvalue3",ctObjectType + " " + nullValue); 
		
		list.setValString("colname4",RelMapConfidence);
		// Confidence is kept to three decimal places.
		list.setValString("colvalue4",numericValue + "(20,3) " + nullValue); 
		
		list.setValString("colname5",RelMapFilter);
		list.setValString("colvalue5",ctObjectType + " " + nullValue); 
		
		callCatalogManager(list);
		// genID gives each index a distinct name. ownerid, relid and assetid are the columns the
		// deletes and lookups below filter on.
		executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + RelMapOwnerid + ")" );		
		executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + RelMapRelid + ")" );		
		executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + RelMapAssetID + ")" );		
        }


    /**
     * Drop the table
     */
    public void deinstall()
        {
		FTValList list = new FTValList();
        list.setValString("ftcmd","deletetable");
        list.setValString("tablename", getTableName());
        // A failed drop is ignored, so deinstall also runs when the table is absent.
        try{
			// May fail
			callCatalogManager(list);
        } catch(AssetException e){}
        }
        
    /**
     * Set the values [defaultname, value]--can handle threecol.
     * 
     * @param assetID	Asset ID to set the value for
     * @param values	Parameter list from ics.getList()
     */
     public void set(String assetID, IList values)
    		throws  AssetException, NoSuchFieldException
    	{
    	// Remove all the existing assets
		clear(assetID);
		
		if (!values.hasData())
			return;		// Just in case the IList is stupid
		
		// - The IList contains the columns:  relationshipid, assettype, assetid, confidence, derived
    	// Otherwise just feed the values into the table
		FTValList list=new FTValList();	 //prepare a value list object

		list.setValString("ftcmd","addrows");			//this is an add row
		list.setValString("tablename", getTableName());

		int i;
		// Rows are 1-based. The loop ends at the first row that cannot be reached. Column names
		// carry the 0-based index, e.g. ownerid0, ownerid1.
		for(i = 0; values.moveToRow(3, i+1); i += 1)
			{
			String relID = values.getValue(RELATIONSHIPID);
			String recoType = values.getValue(ASSETTYPE);
			String recoID = values.getValue(ASSETID);
			String confidence = values.getValue(CONFIDENCE);
			String filterID = values.getValue(DERIVED);
			
			list.setValString(RelMapOwnerid+i,assetID);
			list.setValString(RelMapRelid+i,relID);
			list.setValString(RelMapAssetType+i,recoType);
			list.setValString(RelMapAssetID+i,recoID);
			list.setValString(RelMapConfidence+i,confidence);
			// A null or empty derived value leaves filterid unset, so that row's column stays
			// null.
			if (filterID != null && filterID.length() > 0)
				list.setValString(RelMapFilter+i,filterID);
			}

		// With no rows the addrows call is skipped.
		if (i > 0)		/* shouldn't be necessary, but just in case? */
			callCatalogManager(list);  			// call the catalog mgr to add the desired rows
    	}    

    /**
     * Set the values [defaultname, value]--can handle threecol.
     * 
     * @param assetIDs	Asset IDs to set the values for
     * @param values	Parameter lists from ics.getList(), one per asset ID
     */
     public void set(String[] assetIDs, IList[] values)
    		throws  AssetException, NoSuchFieldException
    	{
    	// Remove all the existing assets
		clear(assetIDs);
		
		if (assetIDs.length == 0)
			return;		// Nothing to add
		
		// - The IList contains the columns:  relationshipid, assettype, assetid, confidence, derived
    	// Otherwise just feed the values into the table
		FTValList list=new FTValList();	 //prepare a value list object

		list.setValString("ftcmd","addrows");			//this is an add row
		list.setValString("tablename", getTableName());

		// k runs across all lists so names stay unique in the single addrows call. Lists of 2 and
		// 3 rows use suffixes 0 to 4.
		int k = 0;
		for(int i = 0; i < assetIDs.length; )
			{
			String assetID = assetIDs[i];
			IList assetValues = values[i++];
			for(int j = 0; assetValues.moveToRow(3, j+1); j += 1, k += 1)
				{
				String relID = assetValues.getValue(RELATIONSHIPID);
				String recoType = assetValues.getValue(ASSETTYPE);
				String recoID = assetValues.getValue(ASSETID);
				String confidence = assetValues.getValue(CONFIDENCE);
				String filterID = assetValues.getValue(DERIVED);
				
				list.setValString(RelMapOwnerid+k,assetID);
				list.setValString(RelMapRelid+k,relID);
				list.setValString(RelMapAssetType+k,recoType);
				list.setValString(RelMapAssetID+k,recoID);
				list.setValString(RelMapConfidence+k,confidence);
				if (filterID != null && filterID.length() > 0)
					list.setValString(RelMapFilter+k,filterID);
				}
			}

		if (k > 0)		
			callCatalogManager(list);  			// call the catalog mgr to add the desired rows
    	}    


    
     /**
      * Clear the asset for all the attributes specified
      * 
     *
     **/
    public void clear(String assetID) throws AssetException
    	{
        // toSQLID lets only a parsed long into the statement.
        executeSQL(DELETE_FROM_ + getTableName() 
				+ _WHERE_ + RelMapOwnerid + EQUALS + toSQLID(assetID)); 
    	}
    
    /**
     * Delete multiple assets from the table
     * 
     **/
    public void clear(String[] assetIDs) throws AssetException
    	{
		StringBuffer sb = new StringBuffer();

		int i = 0;
		int currcount = 0;
		while(i < assetIDs.length)
		{
			String assetID = assetIDs[i++];
			// The batch is sent only when another ID arrives, so each batch holds exactly MAX_LIST
			// IDs. 200 IDs give one delete, sent after the loop.
			if (currcount == MAX_LIST)
			{
				executeDelete(sb.toString());
				currcount = 0;
				sb = new StringBuffer();
			}
			if (currcount > 0)
				sb.append(",");
			sb.append(assetID);
			currcount++;
		}

		// An empty array sends no SQL.
		if (currcount > 0)
			executeDelete(sb.toString());
		}
     
    /**
     * Perform the delete
     * 
     * @param list
     * @throws AssetException
     */
    protected void executeDelete(String list) throws AssetException
    	{
		// list must be comma-separated IDs. Each one is parsed by toSQLIDList.
		executeSQL(DELETE_FROM_ + getTableName() 
						+ _WHERE_ + RelMapOwnerid + _INLP + toSQLIDList(list) +
						RP);
    	}
    
    /**
     * Put all of the assets related to the given relationship into the given
     * FTValList.
     * 
     * @param assets			The FTValList we are putting the assets into
     * @param relID				The relationship ID to search for
     * @throws AssetException	If there is a database error
     */
	public void addRelationship(FTValList assets, String relID)
			throws AssetException
		{
		// DISTINCT gives one row per owner. assets is keyed by owner ID, with the owning type as
		// the value.
		IList x = querySQL(SELECT_DISTINCT_ + RelMapOwnerid + _FROM_
				+ getTableName() + _WHERE_ + RelMapRelid + EQUALS + toSQLID(relID));

		if (!x.hasData())
			return;

		try
			{
			String owner;
			int i = 0;

			for (; x.moveToRow(3, i + 1); i++)
			{
				owner = x.getValue(RelMapOwnerid);
				assets.setValString(owner,owningAssetType);
			}
			}
		catch (NoSuchFieldException e)
			{
			// This should never happen, but be paranoid anyway
			e.printStackTrace();
			// The error number is set before throwing so ICS callers see the failure too.
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(),false);
			}
		}
    
     /**
      * Put all of the assets related to the given set of relationships into 
      * the given FTValList.
      * 
      * @param assets			The FTValList we are putting the assets into
      * @param assetIDList		Comma-separated list of relationship IDs
      * @throws AssetException	If there is a database error
      */
     public void addRelationships(FTValList assets, String assetIDList)
     		throws AssetException
     	{
        IList x = querySQL(
				SELECT_DISTINCT_ + RelMapOwnerid + _FROM_ + getTableName()
						+ _WHERE_ + RelMapRelid + " IN (" + toSQLIDList(assetIDList) + RP);

        if (!x.hasData())
            return;

		try
			{
			String owner;
			int i = 0;
			
			for(; x.moveToRow(3, i+1); i += 1)
				{
				owner = x.getValue(RelMapOwnerid);
				assets.setValString(owner, owningAssetType);
				}
			}
		catch(NoSuchFieldException e)
			{
			// This should never happen, but be paranoid anyway
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(),false);
			}
		}
     
	 /**
	  * Remove all occurrances of the given relationship ID
	  *
	  * @param relID	RelationshipID to remove
	  * @throws AssetException	If there is a DB error
	  */
	 public void clearRelationship(String relID) throws AssetException
	 	{
		 executeSQL(DELETE_FROM_ + getTableName() + _WHERE_ + RelMapRelid + EQUALS + toSQLID(relID));
	 	}

     /**
     * Put all of the assets related to the given type/id into the given
     * FTValList.
     * 
     * @param assets			The FTValList we are putting the assets into
     * @param assetType			The assetType we are looking for relationships to
     * @param assetID			The assetID we are looking for relationships to
     * @throws AssetException	If there is a database error
     */
    public void addAssetRef(FTValList assets, String assetType, String assetID)
    		throws AssetException
    	{
		IList x = querySQL(SELECT_DISTINCT_ + RelMapOwnerid + _FROM_ + getTableName() 
				+ _WHERE_ + RelMapAssetType + EQUALS + quoteSQLString(assetType)
				+ _AND_ + RelMapAssetID + EQUALS + toSQLID(assetID));

		if (!x.hasData())
			return;

		try
			{
			String owner;
			int i = 0;

			for (; x.moveToRow(3, i + 1); i++)
				{
				owner = x.getValue(RelMapOwnerid);
				assets.setValString(owner, owningAssetType);
				}
			}
		catch (NoSuchFieldException e)
			{
			// This should never happen, but be paranoid anyway
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(), false);
			}
    	}
    
    /**
     * Put all of the assets related to the given ids into the given
     * FTValList.
     * 
     * @param assets			The FTValList we are putting the assets into
     * @param assetList			Comma-separated list of assetIDs we are looking for relationships to
     * @throws AssetException	If there is a database error
     */
     public void addAssetRefs(FTValList assets, String assetList)
     		throws AssetException
     	{
        IList x = querySQL(
				SELECT_DISTINCT_ + RelMapOwnerid + _FROM_ + getTableName()
						+ _WHERE_ + RelMapAssetID + " IN (" + toSQLIDList(assetList) + RP);

		if (!x.hasData())
			return;

		try
			{
			String owner;
			int i = 0;

			for (; x.moveToRow(3, i + 1); i++)
				{
				owner = x.getValue(RelMapOwnerid);
				assets.setValString(owner, owningAssetType);
				}
			}
		catch (NoSuchFieldException e)
			{
			// This should never happen, but be paranoid anyway
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(), false);
			}
     	}
     
     /**
      * Remove all occurrances of the given asset type/id
      *
      * @param assetType	Asset type to remove
      * @param assetID		Asset ID to remove
      * @throws AssetException	If there is a DB error
      */
     public void clearAssetRef(String assetType, String assetID)
     		throws AssetException
     	{
		// Deletes only rows matching both type and ID.
		executeSQL(DELETE_FROM_ + getTableName() 
				+ _WHERE_ + RelMapAssetType + EQUALS + quoteSQLString(assetType)
				+ _AND_ + RelMapAssetID + EQUALS + toSQLID(assetID));
     	}

    /**
     * Get the values [defaultname, value]
     * 
     * @param assetID - id to get the values for
     */
    public IList get(String assetID)
        throws AssetException
        {
		// The aliases are the column names set() reads, so this result can be fed back to set().
		// filterid is returned as derived.
		return(querySQL(SELECT_ + RelMapRelid + _AS_QRELATIONSHIPIDQCOMMA +
				RelMapAssetType + _AS_QASSETTYPEQCOMMA +
				RelMapAssetID + _AS_QASSETIDQCOMMA +
				RelMapConfidence + _AS_QCONFIDENCEQCOMMA +
				RelMapFilter + _AS_QDERIVEDQ_FROM_ + getTableName() 
				+ _WHERE_ + RelMapOwnerid + EQUALS + toSQLID(assetID)));
        }

    /**
     * Get the values [defaultname, value]
     * 
     * @param assetIDs - ids to get the values for (array)
     */
    public AssetRList getMultipleAssets(String[] assetIDs)
        throws AssetException
        {
		AssetRList rval = new AssetRList();
        try 
	        {
			int i = 0;
			StringBuffer sb = new StringBuffer();
			int currcount = 0;
			while(i < assetIDs.length)
			{
				String assetID = assetIDs[i++];
				// Same batching as clear(String[]). Each batch result is added to rval keyed by
				// ownerid.
				if (currcount == MAX_LIST)
				{
					rval.addList(getRelationships(sb.toString()), RelMapOwnerid);
					currcount = 0;
			        sb = new StringBuffer();
				}
				if (currcount > 0)
					sb.append(",");
				sb.append(assetID);
				currcount++;
			}

			if (currcount > 0)
				rval.addList(getRelationships(sb.toString()), RelMapOwnerid);

			return(rval);
			} 
        catch(NoSuchFieldException e) // should never happen, due to our SQL
	        {
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(),false);
		    }
        }
    
    /**
     * Get multiple relationships, specified as a comma-separated list.
     * 
     * @param assetIDList		The list of asset IDs
     * @return					An IList of ownerid, relationshipid, assettype, assetid, confidence, derived
     * @throws AssetException	In the event of a database error
     */
    protected IListBasic getRelationships(String assetIDList) throws AssetException
    	{
		// Unlike get(), ownerid is selected too, so the combined rows can be told apart by owner.
		return querySQL(
				SELECT_ + RelMapOwnerid + "," + RelMapRelid + _AS_QRELATIONSHIPIDQCOMMA
						+ RelMapAssetType + _AS_QASSETTYPEQCOMMA 
						+ RelMapAssetID + _AS_QASSETIDQCOMMA
						+ RelMapConfidence + _AS_QCONFIDENCEQCOMMA
						+ RelMapFilter + _AS_QDERIVEDQ_FROM_ + getTableName() + _WHERE_ 
						+ RelMapOwnerid + _INLP + toSQLIDList(assetIDList) + RP);
    	}

    /**
     * Convert an ID to its numeric SQL form.
     */
    private static String toSQLID(String id) throws AssetException
    	{
		try
			{
			// Trimming and re-printing normalises the ID, e.g. " 0042 " becomes "42". Null,
			// non-numeric or out-of-range input becomes an AssetException.
			return Long.toString(Long.parseLong(id.trim()));
			}
		catch (RuntimeException e)
			{
			throw new AssetException("Invalid ID: " + id, false);
			}
    	}

    /**
     * Convert a comma-separated list of IDs to its numeric SQL form.
     */
    private static String toSQLIDList(String list) throws AssetException
    	{
		if (list == null)
			throw new AssetException("Invalid ID list", false);
		// Empty entries fail toSQLID, so "" or "1,,2" is rejected. Trailing commas are dropped by
		// split, so "1,2," passes as "1,2".
		String[] ids = list.split(",");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ids.length; i++)
			{
			if (i > 0)
				sb.append(",");
			sb.append(toSQLID(ids[i]));
			}
		return sb.toString();
    	}


	
	

	/**
	 * Builds "(field=a OR field=b ...)" from the assetid column of every row. The values are
	 * appended as they are.
	 */
	private static CompositeString
	buildListWhereClause(String restrictField, IList restrictList)
		throws	NoSuchFieldException
		{
		CompositeStringBuffer sb = new CompositeStringBuffer();
		
		if (!restrictList.hasData())
			{
			// With no rows the condition is false, so the select returns nothing rather than
			// everything.
			sb.append(ONELTZERO);							// Disallow the select
			}
		else
			{
			int i = 0;
			for (; restrictList.moveToRow(3, i+1); i += 1)
				{
				if (i == 0)
					sb.append(LP);
				else
					sb.append(_OR_);
				sb.append(restrictField);
				sb.append(EQUALS);
				sb.append(restrictList.getValue(RelMapAssetID));
				}
			sb.append(RP);
			}
		return new CompositeString(sb);
		}


    /**
     * Generate a results list of the UNION of all relationships to the given 
     * query result.
     * 
     * @param relID				The relationship ID to be applied
     * @param ql				The query to which we are applying the relationship
     * @return					A typed query list of dependent objects
     * @throws AssetException	DB exception
     * @throws NoSuchFieldException EXTERMELY UNLIKELY
     */
	public ITypedQueryList getUnion(String relID, IQueryList ql) throws AssetException, NoSuchFieldException
		{
		IQuery query = ql.getQuery();
		ICacheKeys ck = ql.getCacheKeys();

		// Duplicated so adding this table's key leaves ql's own keys unchanged.
		if (ck == null)
			ck = QueryListFactory.makeCacheKey();
		else
			ck = ck.duplicate();
		ck.addKey(getTableName());
		// Parsed once and reused in both queries.
		final String relIDValue = toSQLID(relID);
		CompositeStringBuffer sb = new CompositeStringBuffer();
		sb.append(RelMapRelid).append(EQUALS).append(relIDValue);
		final int tid;
		final CompositeString talias;
		final CompositeString taliasDot;
		final CompositeString whereClause;
		// Without a query, the owners are taken from ql's current results. With one, an EXISTS
		// clause ties alias.ownerid to the query's assetid.
		if (query == null)
			{
			// Just apply the relationship to the results, as they stand
			tid = 0;
			talias = new CompositeString(new CompositeStringBuffer().append(J).appendReference(tid));
			taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append(DOT));

			whereClause = buildListWhereClause(RelMapOwnerid, ql.getResults());
			}
		else
			{
			// The alias number comes from the query's count so it does not clash with the query's
			// aliases. tid+1 is passed on as the new count.
			tid = query.getMaxIDCount();
			talias = new CompositeString(new CompositeStringBuffer().append(J).appendReference(tid));
			taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append(DOT));

			whereClause = query.getExistsClause
						(new CompositeString(new CompositeStringBuffer().append(taliasDot).append(RelMapOwnerid)), RelMapAssetID);
			}
		final CompositeString tablenameAndTalias = new CompositeString(
				new CompositeStringBuffer().append(getTableName()).append(SPACE).append(talias));
		sb.append(_AND_).append(whereClause);
		   
		
		// Distinct query: one row per related asset type.
		BetterSimpleQuery sq = new BetterSimpleQuery(true, tablenameAndTalias,
				new CompositeString(sb), tid+1);
		sq.addColumn(RelMapAssetType, new CompositeString(new CompositeStringBuffer().append(taliasDot).append(RelMapAssetType)));

		final IQueryList distinctList = QueryListFactory.makeQuery(this.getICS(), sq,
					ck, getTableName());
		final IList childTypes = distinctList.getResults();
		
		
		final IQueryListHash queryHash = TypedQueryListFactory.makeQueryListHash();
		
		for(int j = 0; childTypes.moveToRow(3, j+1); j += 1)
			{
			final String assetTypeName = childTypes.getValue(RelMapAssetType);
			sb = new CompositeStringBuffer();
			// Grouping by assetid with MAX(confidence) lists an asset reached from several owners
			// once, at its highest confidence.
			sb.append(whereClause).append(_AND_).append(RelMapAssetType).append(EQUALS).append(quoteSQLString(assetTypeName))
					.append(_AND_).append(RelMapRelid).append(EQUALS).append(relIDValue)
					.append(_GROUP_BY_).append(RelMapAssetID);
			
			sq = new BetterSimpleQuery(false, tablenameAndTalias, new CompositeString(sb), tid+1);
			sq.addColumn(RelMapAssetID, new CompositeString(new CompositeStringBuffer().append(taliasDot).append(RelMapAssetID)));
			sq.addColumn(RelMapConfidence, new CompositeString(new CompositeStringBuffer().append(MAXLP).append(taliasDot)
					.append(RelMapConfidence).append(RP)));
			
			final IQueryList newql = QueryListFactory.makeQuery(this.getICS(), sq, ck, getTableName());
			
			queryHash.add(assetTypeName, newql);
			}
		// The result is keyed by asset type, one query list per type.
		return TypedQueryListFactory.makeTyped(RelMapAssetType, queryHash);
		}

	//
	//		deleteOwners()	--	Delete the relationships of a block of owners
	//
	//			PARMS:
	//				ownerIDS	- Map whose values are the owner asset IDs
	
	public void deleteOwners(Map ownerIDs) throws AssetException
		{
		int i = 0;
		  
		// Map values must be Strings, or the cast below throws.
		String[] assetIDs = new String[ownerIDs.size()];
		
		final Iterator enoom = ownerIDs.values().iterator();
		
		while(enoom.hasNext())		
		  	{
			assetIDs[i] = (String)enoom.next();
			i++;
		  	}
		
		clear(assetIDs);
		}
	}
