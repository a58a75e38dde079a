/*
 * Keeps a catalog table that maps an asset type to a template type, an attribute type and an
 * optional filter type, and keeps the shared asset type definition cache in step with it. install
 * and deinstall create and drop the table through the catalog manager. add deletes then inserts;
 * update edits the row found by asset type or inserts one; remove and update both then evict
 * cached definitions whose keys contain the asset type. Lookups run by asset type, attribute type,
 * template type or filter type, and the single-value getters read through getAll.
 */
package com.zalralix.gator.fatypemanager;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.ISyncHash;

import com.fatwire.assetapi.def.AssetTypeDefManager;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IFlexGroupTypeManager;
import com.zalralix.gator.util.Properties;

import java.util.HashSet;
import java.util.Set;

public class FlexGroupTypeManager extends BaseTable implements IFlexGroupTypeManager
{
	private static final String tableName = "FlexGroupTypes";
	private static final String assetNameField = "assettype";
	private static final String templateNameField = "assettemplate";
	private static final String attributeNameField = "assetattr";
	private static final String filterNameField = "assetfilter";
	private static final String ctObjectType = "BIGINT";

	public FlexGroupTypeManager(ICS ics)
	{
		super(ics, tableName);
	}
	
	public void install(String aclList) throws AssetException
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "createtable");
		args.setValString("aclList", aclList);
		args.setValString("systable", "obj");
		args.setValString("tablename", getTableName());
		args.setValString("uploadDir", "\\");
		
	    String nullKeyword = Properties.getRequiredProperty(getICS(), "cc.null");
	    String	varcharKeyword = Properties.getRequiredProperty(getICS(), "cc.varchar");
	    Properties.getRequiredProperty(getICS(), "cc.primary");

		// With a varchar keyword of VARCHAR, the asset, template and attribute columns become
		// VARCHAR(32) NOT NULL, and the filter column is VARCHAR(32) followed by the cc.null
		// keyword instead.
		String varchar32 = varcharKeyword + "(32)";
		args.setValString("colname0", assetNameField);
		args.setValString("colvalue0", varchar32 + " NOT NULL");		
		args.setValString("colname1", templateNameField);
		args.setValString("colvalue1", varchar32 + " NOT NULL");		
		args.setValString("colname2", attributeNameField);
		args.setValString("colvalue2", varchar32 + " NOT NULL");		
		args.setValString("colname3", filterNameField);
		args.setValString("colvalue3", varchar32 + " " + nullKeyword);
			
		callCatalogManager(args);		
	}
    
	public void deinstall() throws AssetException
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "deletetable");
		args.setValString("tablename", getTableName());
		
		callCatalogManager(args);
	}
	
	/**
	 * remove runs first, deleting the old row and evicting cache entries for assetType, so one row
	 * per asset type results; a null filterType leaves the filter column out of the insert.
	 */
	public void add(String assetType, String templateType, String attributeType, String filterType) throws AssetException 
	{
		remove(assetType);

		FTValList args = new FTValList();		
		args.setValString("ftcmd", "addrow");
		args.setValString("tablename", getTableName());
		args.setValString(assetNameField, assetType);
		args.setValString(templateNameField, templateType);
		args.setValString(attributeNameField, attributeType);
		if (filterType != null) args.setValString(filterNameField, filterType);
		callCatalogManager(args);	
	}

    /**
     * Evicts entries from the ICS synchronized hash named after AssetTypeDefManager whose keys
     * contain typename; for example Page removes Page, PageDef and HomePage. Keys are gathered
     * before removal so the key set is not changed mid-iteration, and a null typename clears the
     * whole hash.
     */
    private void _clearTypeCache(String typename)
    {
        ISyncHash assetTypeDefCache = getICS().GetSynchronizedHash(
				AssetTypeDefManager.class.getName(), true, -1, 1000, true, true);

		if(null != typename)
		{
			Set<String> keys = assetTypeDefCache.keySet();
			Set<String> removeKeys = new HashSet<String>();

			for(String key : keys)
			{
				if(key.contains(typename))	removeKeys.add(key);
			}

			for(String key : removeKeys)
			{
				assetTypeDefCache.remove(key);
			}
		}
		else
		{
			assetTypeDefCache.clear();
		}
    }

	/**
	 * Each null among templateType, attributeType and filterType is left out of the arguments, so
	 * an existing row keeps that column; the type cache is cleared once the catalog call returns.
	 */
	public void update(String assetType, String templateType, String attributeType, String filterType) throws AssetException
	{
		IList ilist = querySQL("SELECT * FROM " + getTableName() + " WHERE " + assetNameField + "=" + quoteSQLString(assetType));

		//update asset
		FTValList args = new FTValList();
		args.setValString("tablename", getTableName());
		args.setValString(assetNameField, assetType);

		if(templateType!=null) args.setValString(templateNameField, templateType);
		if(attributeType!=null) args.setValString(attributeNameField, attributeType);
		if(filterType!=null) args.setValString(filterNameField, filterType);

		if(ilist.hasData())
		{
			try
			{
				// Moves the list to a row before its id is read; if several rows share the asset
				// type, only that one is updated.
				ilist.moveToRow(3, 1);
				args.setValString("id",ilist.getValue("id"));
				args.setValString("ftcmd", "updaterow2");
                                // When a filter type is supplied, the filter column name is also
                                // passed under updaterowNullColumns alongside its new value.
                                if(filterType!=null) args.setValString("updaterowNullColumns", filterNameField);
			}
			catch(NoSuchFieldException e)
			{
				e.printStackTrace();
				getICS().SetErrno(-13050);
				throw new AssetException(e.getMessage());
			}
		}
		else
		{
			args.setValString("ftcmd", "addrow");
		}
		callCatalogManager(args);
		_clearTypeCache(assetType);
	}
	
	public void remove(String assetType) throws AssetException
	{
		String sql = "DELETE FROM " + getTableName() + " WHERE " + assetNameField + "=" + quoteSQLString(assetType);
		executeSQL(sql);
		_clearTypeCache(assetType);
	}
	
	public IList getAll(String assetType) throws AssetException
	{
		// The aliases templatetype, attributetype and filtertype are the names getTemplateType and
		// getAttributeType read.
		String sql = "SELECT " + templateNameField + " AS templatetype," +
													attributeNameField + " AS attributetype," +
													filterNameField + " AS filtertype" +
			" FROM " + getTableName() +
			" WHERE " + assetNameField + "=" + quoteSQLString(assetType);
		return querySQL(sql);
	}

	public IList getAllOfAttrType(String attributeType) throws AssetException 
	{
		// Reverse lookup listing the template, asset type and filter for every row mapped to
		// attributeType.
		String sql = "SELECT " + templateNameField + " AS templatetype," +
													assetNameField + " AS "	+ assetNameField + "," +
													filterNameField + " AS filtertype" +
			" FROM " + getTableName() +
			" WHERE " + attributeNameField + "=" + quoteSQLString(attributeType);
		return querySQL(sql);
	}

	/**
	 * Returns null when the asset type has no row; otherwise returns templatetype from the row the
	 * getAll list is on.
	 */
	public String getTemplateType(String assetType) throws AssetException
	{
		String templateType;
		IList ilist = getAll(assetType);
		
		if(!ilist.hasData())
			return null;

		try
		{		
			templateType = ilist.getValue("templatetype");
		}
		catch(NoSuchFieldException e)
		{
			getICS().SetErrno(-13050);
			throw new AssetException("Missing fields: " + e.getMessage());
		}		

		return templateType;
		
	}

	/**
	 * Same path as getTemplateType, reading the attributetype alias instead.
	 */
	public String getAttributeType(String assetType) throws AssetException
	{
		String attributeType;
		IList ilist = getAll(assetType);
		
		if(!ilist.hasData())
			return null;

		try
		{		
			attributeType = ilist.getValue("attributetype");
		}
		catch(NoSuchFieldException e)
		{
			getICS().SetErrno(-13050);
			throw new AssetException("Missing fields: " + e.getMessage());
		}		

		return attributeType;		
	}

	public IList getAssetTypes(String assetTemplate) throws AssetException
	{
		// DISTINCT drops repeats, so each asset type using the template appears once.
		String sql = "SELECT DISTINCT " + assetNameField + " AS assettype" +
			" FROM " + getTableName() +
			" WHERE " + templateNameField + "=" + quoteSQLString(assetTemplate);
		return querySQL(sql);
	}

	public IList getTypesForFilter(String filterType) throws AssetException
	{
		// Lists every row bound to filterType with its asset, attribute and template types; rows
		// whose filter column holds no value never match.
		String sql = "SELECT " + assetNameField	+ " AS "	+ assetNameField + "," +
								 attributeNameField	+ " AS attributetype," +
								 templateNameField	+ " AS templatetype" +
			" FROM " + getTableName() +
			" WHERE " + filterNameField + "=" + quoteSQLString(filterType);
		return querySQL(sql);
	}

}
