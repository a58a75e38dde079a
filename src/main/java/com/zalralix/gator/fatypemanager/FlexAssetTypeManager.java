/*
 * Stores, for each flex asset type, the names of its group, template, attribute and filter types
 * in the FlexAssetTypes table. install and deinstall create and drop the table through catalog
 * manager commands. add and update write rows, and the getters and list methods read them with SQL
 * built from quoted type names. add keeps one row per asset type by deleting before inserting, and
 * writes evict matching entries from the synchronized hash shared under the AssetTypeDefManager
 * class name.
 */
package com.zalralix.gator.fatypemanager;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.ISyncHash;

import com.fatwire.assetapi.def.AssetTypeDefManager;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IFlexAssetTypeManager;
import com.zalralix.gator.util.Properties;

import java.util.HashSet;
import java.util.Set;

public class FlexAssetTypeManager extends BaseTable implements IFlexAssetTypeManager
{
	/**
	 * Column names. The assettype column is the row key that add, update and remove match on.
	 */
	private static final String tableName			= "FlexAssetTypes";
	private static final String assetNameField	= "assettype";
	private static final String groupNameField	= "assetgroup";
	private static final String templateNameField = "assettemplate";
	private static final String attributeNameField = "assetattr";
	private static final String filterNameField = "assetfilter";
	private static final String ctObjectType = "BIGINT";

	public FlexAssetTypeManager(ICS ics)
	{
		super(ics, tableName);
	}
	
	/**
	 * Creates the table with five columns of the configured varchar type, length 32. All columns
	 * but assetfilter are NOT NULL; assetfilter takes the configured null clause so it can be left
	 * empty.
	 */
	public void install(String acl) throws AssetException
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "createtable");
		args.setValString("aclList", acl);
		args.setValString("systable", "obj");
		args.setValString("tablename", getTableName());
		args.setValString("uploadDir", "\\");
		// The column clauses come from required properties rather than fixed SQL keywords.
		String nll = Properties.getRequiredProperty(getICS(), "cc.null");
		String varchar = Properties.getRequiredProperty(getICS(), "cc.varchar");
		Properties.getRequiredProperty(getICS(), "cc.primary");

		String typeLen = varchar + "(32)";
		args.setValString("colname0", assetNameField);
		args.setValString("colvalue0", typeLen + " NOT NULL");
		args.setValString("colname1", groupNameField);
		args.setValString("colvalue1", typeLen + " NOT NULL");
		args.setValString("colname2", templateNameField);
		args.setValString("colvalue2", typeLen + " NOT NULL");
		args.setValString("colname3", attributeNameField);
		args.setValString("colvalue3", typeLen + " NOT NULL");
		args.setValString("colname4", filterNameField);
		args.setValString("colvalue4", typeLen + " " + nll);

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
	 * Deletes any existing row for assetType, which also clears its cache entries, then inserts a
	 * fresh row. A null filterType leaves assetfilter unset.
	 */
	public void add(String assetType, String groupType, String templateType, String attributeType, String filterType) throws AssetException
	{
		remove(assetType);
		
		FTValList args = new FTValList();
		args.setValString("ftcmd", "addrow");
		args.setValString("tablename", getTableName());
		args.setValString(assetNameField, assetType);
		args.setValString(groupNameField, groupType);
		args.setValString(templateNameField, templateType);
		args.setValString(attributeNameField, attributeType);
		if (filterType != null)
		{
			args.setValString(filterNameField, filterType);
		}
		
		callCatalogManager(args);

	}

	/**
	 * The hash is looked up under the AssetTypeDefManager class name; its other arguments are
	 * passed through as given.
	 */
	private void _clearTypeCache(String typeToClear_p)
	{
		ISyncHash syncHash_l = 
			getICS().GetSynchronizedHash (AssetTypeDefManager.class.getName (),
										true, 
										-1,
										1000, 
										true,
										true);
		
		// Removes every key that contains the type name as a substring, so "Item" also drops keys
		// for any type whose name contains it. Matching keys are gathered first and removed
		// afterwards, which avoids changing the key set while iterating over it.
		if ( null != typeToClear_p )
		{
			Set<String> keyset_l = syncHash_l.keySet();
			Set<String> keysToRemove_l = new HashSet<String>( ); 	
			for (String currentKey_l : keyset_l ) 
			{
				if ( currentKey_l.contains(typeToClear_p))
				{
					keysToRemove_l.add(currentKey_l);
				}
			}
			for ( String currentKeyToRemove_l :  keysToRemove_l )
			{
				syncHash_l.remove(currentKeyToRemove_l);
			}
		} else {
			// A null type clears the whole hash.
			syncHash_l.clear ();
		}
	}
	
	public void update(String assetType, String groupType, String templateType, String attributeType, String filterType) throws AssetException
	{
		// Each argument is passed here, so a null argument, such as an absent filterType, empties
		// the entire cache.
		_clearTypeCache(assetType);
		_clearTypeCache(groupType);
		_clearTypeCache(templateType);
		_clearTypeCache(attributeType);
		_clearTypeCache(filterType);

		// Checks whether a row already exists. Null arguments other than assetType are left out of
		// args, so those columns are not written.
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + assetNameField + "=" + quoteSQLString(assetType));
		
		FTValList args = new FTValList();
		args.setValString("tablename", getTableName());
		args.setValString(assetNameField, assetType);
		if (groupType != null)
		{
			args.setValString(groupNameField, groupType);
		}

		if (templateType != null)
		{
			args.setValString(templateNameField, templateType);
		}

		if (attributeType != null)
		{
			args.setValString(attributeNameField, attributeType);
		}

		if (filterType != null)
		{
			args.setValString(filterNameField, filterType);
		}

		// With an existing row, the first row's id drives updaterow2, and updaterowNullColumns
		// names assetfilter only when filterType is given. Without a row, the same values are
		// inserted with addrow.
		if (x.hasData())
		{
			try {
				x.moveToRow(3, 1);
				args.setValString("id", x.getValue("id"));
				args.setValString("ftcmd", "updaterow2");
				if (filterType != null)
				{
					args.setValString("updaterowNullColumns", filterNameField);
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				getICS().SetErrno(-13050);
				throw new AssetException(e.getMessage());
			}
		} else {
			args.setValString("ftcmd", "addrow");
		}
		
		callCatalogManager(args);
	}

	public void remove(String assetType) throws AssetException
	{
		// Deletes every row for the type, then drops the matching cache entries.
		executeSQL("DELETE FROM " + getTableName() + " WHERE " + assetNameField + "=" + quoteSQLString(assetType));

		_clearTypeCache(assetType);
	}
	
	public IList getAll(String assetType) throws AssetException
	{
		// Columns are aliased to grouptype, templatetype, attributetype and filtertype, the names
		// the single-value getters read.
		return querySQL("SELECT " + groupNameField + " AS grouptype," + templateNameField + " AS templatetype," + attributeNameField + " AS attributetype," + filterNameField + " AS filtertype FROM " + getTableName() + " WHERE " + assetNameField + "=" + quoteSQLString(assetType));
	}
	public IList getAllOfAttrType(String attributeType) throws AssetException
	{
		return querySQL("SELECT " + groupNameField + " AS grouptype," + templateNameField + " AS templatetype," + assetNameField + " AS assettype," + filterNameField + " AS filtertype FROM " + getTableName() + " WHERE " + attributeNameField + "=" + quoteSQLString(attributeType));
	}
	
	public IList getChildrenForGroup(String groupType) throws AssetException
	{
		return querySQL("SELECT DISTINCT " + assetNameField + " AS assettype FROM " + getTableName() + " WHERE " + groupNameField + "=" + quoteSQLString(groupType));
	}
	
	public IList getAssetTypes(String templateType) throws AssetException
	{
		return querySQL("SELECT DISTINCT " + assetNameField + " AS assettype FROM " + getTableName() + " WHERE " + templateNameField + "=" + quoteSQLString(templateType));
	}
	
	/**
	 * Returns null when no row exists; otherwise returns the group column from the list's current
	 * row. A missing column sets the error number and throws.
	 */
	public String getGroupType(String assetType) throws AssetException
	{
		IList x = getAll(assetType);
		if (!x.hasData())
		{
			return null;
		}
		try
		{
			return x.getValue("grouptype");
		} catch (NoSuchFieldException e)
		{
			getICS().SetErrno(-13050);
			throw new AssetException("Missing fields: " + e.getMessage());
		}
	}

	public String getTemplateType(String assetType) throws AssetException
	{
		// Page is matched case-insensitively and answered without a table lookup.
		if ("Page".equalsIgnoreCase(assetType))
		{
			return "PageDefinition";
		}
		
		IList x = getAll(assetType);
		if (!x.hasData())
		{
			return null;
		}
		try
		{
			return x.getValue("templatetype");
		} catch (NoSuchFieldException e)
		{
			getICS().SetErrno(-13050);
			throw new AssetException("Missing fields: " + e.getMessage());
		}
	}
	
	public String getAttributeType(String assetType) throws AssetException
	{
		// Page is matched case-insensitively and answered without a table lookup.
		if ("Page".equalsIgnoreCase(assetType))
		{
			return "PageAttribute";
		}
		
		IList x = getAll(assetType);
		if (!x.hasData())
		{
			return null;
		}
		try
		{
			return x.getValue("attributetype");
		} catch (NoSuchFieldException e)
		{
			getICS().SetErrno(-13050);
			throw new AssetException("Missing fields: " + e.getMessage());
		}
	}
	
	public IList listFamilyFor(String type) throws AssetException
	{
		// The type is quoted once and reused in every condition. The join pairs each row with the
		// FlexGrpTmplTypes rows that share its attribute type. A row matches when the type equals
		// any of its five columns or the joined row's asset type, which is returned as
		// assetparentdef.
		type = quoteSQLString(type);
		return querySQL("SELECT at." + templateNameField + ", at." + assetNameField + ", at." + groupNameField + ", at." + attributeNameField+ ", at." + filterNameField+ ", pd." + assetNameField + " as assetparentdef  FROM " + getTableName() + " at JOIN FlexGrpTmplTypes pd ON " +
				" pd." + attributeNameField + "=at." + attributeNameField + " WHERE at." + templateNameField + "=" + type + " OR at." + assetNameField + "=" + type + " OR at." + groupNameField + "=" + type + " OR at." + attributeNameField + "=" + type + " OR pd." + assetNameField + "=" + type + " OR at." + filterNameField + "=" + type);
	}

}
