package com.zalralix.gator.attributes;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetInstance;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IAttributeInstance;
import com.zalralix.gator.util.Properties;

import java.util.Iterator;
import java.util.Map;

/** 
* This class creates and queries the attribute index argument tables.
* This table contains the arguments for indexed attributes
*/
public class IndexMgr extends BaseTable
{
	
	 /* The name of the index arg table prepended with the name of the asset type
	    * @see com.zalralix.basic.common.BaseTable#getTableName()
	    */	
	    public static final String AttrArgTableQualifier = "_Args";
	    public static final String AttrArgAttrId = "attributeid";
	    public static final String AttrArgName = "argument";
	    public static final String AttrArgValue = "value";
	    public static final String ctObjectType = "BIGINT";
	    
	    public static final String VALUE = "value";
	    public static final String SELECT_ = "SELECT ";
	    public static final String _AS_QNAMEQCOMMA =" AS name,";
	    public static final String _AS_QVALUEQ_FROM_ = " AS value FROM ";
	    public static final String _WHERE_ = " WHERE ";
	    public static final String NAME = "name";
	    public static final String EQUALS = "=";
	    public static final String _EQUALS_ = " = ";
	    public static final String DELETE_FROM_ = "DELETE FROM ";
	    
	    /**
	     * Constructor for class. <p>

		 * The table name is the asset type name followed by AttrArgTableQualifier.
		 * 		 
		 * @param ics the ICS object
		 * @param assetTypeName the name of the asset type owning the argument table
		 */	    
	    public IndexMgr(ICS ics, String assetTypeName) 
	    {  

	        // The table is named after the asset type plus "_Args", so "Article" gives
	        // "Article_Args".
	        super(ics,assetTypeName+AttrArgTableQualifier);	   
	        
	        

	    }

	    /**
	     * Create the argument table and an index on its attribute id column.
	     * 
	     * @param aclList the ACL list of the new table
	     * @exception com.zalralix.basic.interfaces.AssetException
	     */	    
	    public void install(String aclList) throws AssetException
	    {
	        FTValList list = new FTValList();

	        list.setValString("ftcmd", "createtable");
	        list.setValString("aclList", aclList);
	        list.setValString("systable", "obj");
	        list.setValString("tablename", getTableName());
	        list.setValString("uploadDir","\\");


	        String nullValue = Properties.getProperty(getICS(), "cc.null");
	        Properties.getProperty(getICS(), "cc.char");
	        String varcharValue = Properties.getProperty(getICS(), "cc.varchar");
	        Properties.getProperty(getICS(), "cc.primary");

	        list.setValString("colname0", AttrArgName);			// argument
	        // Argument names and values hold at most 32 characters. The name is NOT NULL, while
	        // the value takes whatever the cc.null property supplies.
	        list.setValString("colvalue0", varcharValue+"(32) NOT NULL");
	        list.setValString("colname1", AttrArgValue);		// value
	        list.setValString("colvalue1", varcharValue+"(32) "+nullValue);
	        list.setValString("colname2", AttrArgAttrId);       //attributeid
	        list.setValString("colvalue2", ctObjectType+" NOT NULL");

	        // The table must exist before the index below is created on it.
	        callCatalogManager(list);
	        
	        // Index on the attribute id column
	        String indexSql = "CREATE INDEX I"+getICS().genID(true)+" ON "+this.getTableName()+" ("+IndexMgr.AttrArgAttrId+")";
	        // The index name is "I" plus a newly generated id, so each install creates a distinct
	        // index name.
	        executeSQL(indexSql);	        
	    }


	    /**
	     * Uninstall the argument table. <p>
	     * 
	     * @exception com.zalralix.basic.interfaces.AssetException
	     */
	    public void deinstall() throws AssetException
	    {
	        FTValList list = new FTValList();

	        list.setValString("ftcmd", "deletetable");
	        list.setValString("tablename", getTableName());
	        callCatalogManager(list);
	    }


	    /**
	     * Save an AttributeInstance to the database. <p>
	     * 
	     * This object is serialized by walking through it and inserting one row
	     * for every argument.
	     * 
	     * @param assetInstance the attribute instance to serialize out
	     * @exception com.zalralix.basic.interfaces.AssetException
	     */
	    public void save(IAssetInstance assetInstance) throws AssetException
	    {
	        // The asset id becomes the attributeid of every row. The cast throws
	        // ClassCastException unless assetInstance implements IAttributeInstance.
	        String attrID = assetInstance.getAssetID();
	        IAttributeInstance attrInstance = (IAttributeInstance)assetInstance;
	        IList argList = attrInstance.getArguments();
	        try
	        {
	        	// Old rows are removed first, so a save replaces the argument set rather than
	        	// adding to it. A failed delete is dropped, and the inserts still run on top of
	        	// any rows that remain.
	        	deleteArgs(attrID);
	        }catch (AssetException e)
	        {        	
	        }

	        // With no argument list, the save only deletes.
	        if (argList != null)
	        {
	            try
	            {
	                for (int i = 0; argList.moveToRow(3, i + 1); i++)
	                {
	                    FTValList list = new FTValList();

	                    list.setValString("ftcmd", "addrow");
	                    list.setValString("tablename", getTableName());
	                    list.setValString("attributeid", attrID);
	                    
	                    // The VALUE column of the argument list holds the argument name; the value
	                    // is fetched separately by that name.
	                    String argName = argList.getValue(VALUE); 
	                    String argValue= attrInstance.getArgument(argName);
	                    list.setValString("argument", argName);
	                    list.setValString("value",argValue );
	                    
	                    callCatalogManager(list);
	                } 
	            } catch (NoSuchFieldException e) {
	                // The ICS error code is set before throwing, so callers that check errno also
	                // see the failure.
	                getICS().SetErrno(-13050);

	                throw new AssetException("Attribute definition or fields don't have the expected columns");
	            }
	        }
	    }


	    /**
	     * Load the arguments of an AttributeInstance from the database. <p>
	     * 
	     * Get all the Attribute arguments from the database corresponding to the 
	     * attribute instance and add them to the 
	     * AttributeInstance passed as a parameter.
	     * 
	     * @param  attrInstance the attribute instance to populate with arguments
	     * @exception com.zalralix.basic.interfaces.AssetException
	     */
	    public void load(AttributeInstance attrInstance) throws AssetException
	    {
	        String attrID = attrInstance.getAssetID();
	    	
	        // The columns are aliased to name and value so the loop can read them by NAME and
	        // VALUE. attrID goes in unquoted, so it is expected to be a numeric id that matches
	        // the BIGINT column.
	        IList attrArgFieldsList = querySQL(SELECT_
	    			+ AttrArgName+_AS_QNAMEQCOMMA
	    			+ AttrArgValue+_AS_QVALUEQ_FROM_
	    			+ getTableName()+_WHERE_
	    			+ AttrArgAttrId+EQUALS
	    			+ attrID);

	        try
	        {
	            for (int i = 0; attrArgFieldsList.moveToRow(3, i + 1); i++)
	            {
	                String currentArg = attrArgFieldsList.getValue(NAME);
	                String currentValue = attrArgFieldsList.getValue(VALUE);
	                // Loaded arguments are added to whatever the instance already holds; nothing
	                // is cleared first.
	                attrInstance.setArgument(currentArg, currentValue);
	            } 
	        } catch (NoSuchFieldException e) {
	            getICS().SetErrno(-13050);
	            throw new AssetException("Asset definition or fields don't have the expected columns");
	        }
	    }


	    /**
	     * Delete all arguments associated with an Asset
	     * 
	     * @param attrID the id of the attribute whose arguments need to be deleted
	     */
	    public void deleteArgs(String attrID) throws AssetException
	    {
	        String sql = DELETE_FROM_
	            + this.getTableName()
	            + _WHERE_
	            + AttrArgAttrId + _EQUALS_
	            + attrID;

	        executeSQL(sql);
	    }

		/**
		 * Deletes the arguments of all the given owners, using at most 200
		 * ids per IN clause. For 250 owners this issues 2 deletes, one with
		 * 200 ids and one with 50.
		 * 
		 * @param ownerIDs Map
		 */
		public void deleteOwners(Map ownerIDs) throws AssetException {
			// Only the map's values are used, and each must be a String id. Ids are joined with
			// commas and no quoting.
			int i = 0;

			StringBuffer sb = new StringBuffer();
			for (Iterator enoom = ownerIDs.values().iterator(); enoom.hasNext();) {
				// A full batch is flushed only when another id follows it. With exactly 400 ids,
				// the flush before id 201 takes the first 200 and the final flush takes the rest,
				// so there is never an empty third delete.
				if (i == 200) {
					executeDelete(sb.toString());
					i = 0;
					sb = new StringBuffer();
				}
				String id = (String) enoom.next();
				if (i > 0) {
					sb.append(",");
				}
				sb.append(id);
				i++;
			}
			// An empty map issues no delete at all.
			if (i > 0) {
				executeDelete(sb.toString());
			}
		}

		/**
		 * list must be non-empty, because "IN ()" is not valid SQL; deleteOwners calls this only
		 * when at least one id is pending.
		 */
		protected void executeDelete(String list) throws AssetException {
			String sql =
				DELETE_FROM_
					+ this.getTableName()
					+ _WHERE_
					+ AttrArgAttrId
					+ " IN ("
					+ list
					+ ")";
			executeSQL(sql);
		}	    
}
