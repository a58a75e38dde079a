package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.SingleStringList;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.gator.interfaces.AssetRList;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.xcelerate.util.XcelErrorCode;

public class AttributeValue extends BaseTable
{
	// The name of the table these attribute values belong to
	protected String AttributeValueTableName = null;

	// The IAttributeManager
	protected IAttributeManager attrManager = null;

	// The name of the column that holds the productid (if this table is for an external product
	// table, it's null otherwise)
	protected String extIDColumn = null;

	// Whether text attributes may also use the distinct operation
	protected boolean textDistinct = false;

	// Creates whatever schema objects we use to create the filter
	// Not used by this class
	public void createFilter(String filterID) throws AssetException
	{
	}

	// Deletes the values that were derived through the given filter
	public void deleteFilter(String filterID) throws AssetException
	{
		deleteSQL("SELECT id FROM " + getTableName() + " WHERE " + "cs_filterid" + "=" + filterID,"id");
	}

	public void createAttribute(String attrID) throws AssetException
	{

		// Get the possible attribute
		IAttributeData ai = null;
		ai = attrManager.getFastData(attrID);

		if(ai == null) return;

		// Native attributes need nothing here
		if(ai.getStorageMethod() == 0) return;
		// This is an External table attribute

		// If it's readonly, skip
		if(ai.getEditingMethod() == 1) return;

		// Grab the external table info
		String tableName  = ai.getExternalTable();
		String colName    = ai.getExternalColumn();
		ai.getExternalProductIDColumn();


		// Attribute is multivalued
		if(ai.isMultiple())
		{
			// This one is trickier...we have to delete copies
			String querystr = "DELETE FROM "+tableName+" WHERE "+colName+" IS NOT NULL";
			executeSQL(querystr,tableName);
		}
		else
		{
			// One value or less...clearing will do
			String querystr = "UPDATE "+tableName+" SET "+colName+"=NULL";
			executeSQL(querystr,tableName);
		}
	}

	public void deleteAttribute(String attrID) throws AssetException
	{
		// Get the possible attribute
		IAttributeData ai = null;
		ai = attrManager.getFastData(attrID);
		if(ai == null) return;

		if(ai.getStorageMethod() == 0)
		{
			// It's easiest to delete them all in one sweep
			deleteSQL("SELECT id FROM " + getTableName() +
				" WHERE " + "cs_attrid" + "=" + attrID,"id");
		}
		else
		{
			// It's a external table attribute
			// Can't delete if it's readonly
			if(ai.getEditingMethod() == 1) return;

			// Grab the external table info
			String tableName  = ai.getExternalTable();
			String colName    = ai.getExternalColumn();
			ai.getExternalProductIDColumn();

			if(ai.isMultiple())
			{
				getICS().SetErrno(-13102);
				FTValList errargs = new FTValList();
				errargs.setValString("attrid",getAttributeName(attrID));
				throw new AssetException(XcelErrorCode.translate(getICS(),errargs,"FlexAssetRemoteMultiple"),false);
			}
			else
			{
				// One value, so just null it
				String querystr = "UPDATE "+tableName+" SET "+colName+"=NULL";
				executeSQL(querystr,tableName);
			}
		}
	}

	// If an asset is being deleted (or a foreign key being deleted), we must
	// look in the attr_i table to find and clear out all foreign keys pointing
	// to the target assets (or foreign keys).
	//
	// This method is used by native FK types.
	public void clearNativeReferences(String linkedAssetType, String linkedAssetID) throws AssetException
	{
		deleteSQL("SELECT id FROM " + getTableName() +
			" WHERE " + "assetvalue" + "=" + linkedAssetID,"id");
	}

	// Adds the owners of the native values that point to the supplied asset,
	// skipping values with cs_islegal or cs_assetgroupid set
	// No duplicates
	public void addNativeReferences(FTValList basket,String linkedAssetType,String linkedAssetID) throws AssetException
	{
		IList x = querySQL("SELECT DISTINCT " + "cs_ownerid" + " FROM " +
			getTableName() + " WHERE " + "assetvalue" + "=" + linkedAssetID +
			" AND " + "cs_islegal" + " IS NULL AND " + "cs_assetgroupid" + " IS NULL");

		if (!x.hasData()) return; // Nothing points to the asset

		try
		{
			for(int i = 0;x.moveToRow(3,i+1);i++)
			{
				String foreignassetid = x.getValue("cs_ownerid");

				basket.setValString(foreignassetid,AttributeValueTableName);
			}
		}
		catch(NoSuchFieldException e)
		{
			// Should never happen
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(),false);
		}
	}


	// Adds the owners of the native values that point to any of the supplied assets,
	// skipping values with cs_islegal or cs_assetgroupid set
	// No duplicates
	public void addNativeReferences(FTValList basket,String linkingAssetIDList) throws AssetException
	{
		IList x = querySQL("SELECT DISTINCT " + "cs_ownerid" + " FROM " +
			getTableName() + " WHERE " + "assetvalue" + " IN (" + linkingAssetIDList + ")" +
			" AND " + "cs_islegal" + " IS NULL AND " + "cs_assetgroupid" + " IS NULL");

		if (!x.hasData()) return; // Nothing points to the assets

		try
		{
			for(int i = 0;x.moveToRow(3,i+1);i++)
			{
				String foreignassetid = x.getValue("cs_ownerid");

				basket.setValString(foreignassetid,AttributeValueTableName);
			}
		}
		catch(NoSuchFieldException e)
		{
			// Should never happen
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(),false);
		}
	}


	// Single attribute version of the previous two methods
	public void addReference(FTValList basket,String attrID,String linkingAsset, String linkingAssetID) throws AssetException
	{
		IAttributeData ai = attrManager.getFastData(attrID);
		if(ai == null) return;

		if(ai.getType() != 8 || ai.getAssetType().compareTo(linkingAsset) != 0) return;

		if(ai.getStorageMethod() == 0)
		{
			IList x = querySQL("SELECT DISTINCT " + "cs_ownerid" + " FROM " +
				getTableName() + " WHERE " + "assetvalue" + "=" + linkingAssetID);

			if (!x.hasData()) return; // Nothing points to the asset

			try
			{
				for(int i = 0;x.moveToRow(3,i+1);i++)
				{
					String foreignassetid = x.getValue("cs_ownerid");

					basket.setValString(foreignassetid,AttributeValueTableName);
				}
			}
			catch(NoSuchFieldException e)
			{
				// Should never happen
				e.printStackTrace();
				getICS().SetErrno(-13050);
				throw new AssetException(e.getMessage(),false);
			}
		}
		else
		{
			// It's an external attribute
			if(ai.getEditingMethod() == 1) return;

			// Grab the external table info
			ai.getExternalTable();
			ai.getExternalColumn();
			ai.getExternalProductIDColumn();

			if(ai.isMultiple())
			{
				getICS().SetErrno(-13102);
				FTValList errargs = new FTValList();
				errargs.setValString("attrid",getAttributeName(attrID));
				throw new AssetException(XcelErrorCode.translate(getICS(),errargs,"FlexAssetRemoteMultiple"),false);
			}
		}
	}

	// List version of addReference
	public void addReferences(FTValList basket,String attrID,String linkingAssetIDList) throws AssetException
	{

		IAttributeData ai = null;
		ai = attrManager.getFastData(attrID);
		if(ai == null) return;
		if(ai.getType() != 8) return;

		if(ai.getStorageMethod() == 0)
		{
			IList x = querySQL("SELECT DISTINCT " + "cs_ownerid" + " FROM " +
				getTableName() + " WHERE " + "assetvalue" + " IN (" + linkingAssetIDList + ")");

			if (!x.hasData()) return; // Nothing points to the assets

			try
			{
				for(int i = 0;x.moveToRow(3,i+1);i++)
				{
					String foreignassetid = x.getValue("cs_ownerid");

					basket.setValString(foreignassetid,AttributeValueTableName);
				}
			}
			catch(NoSuchFieldException e)
			{
				// Should never happen
				e.printStackTrace();
				getICS().SetErrno(-13050);
				throw new AssetException(e.getMessage(),false);
			}
		}
		else // It's an external attribute
		{
			if(ai.getEditingMethod() == 1) return;

			// Grab the external table info
			ai.getExternalTable();
			ai.getExternalColumn();
			ai.getExternalProductIDColumn();

			if(ai.isMultiple())
			{
				getICS().SetErrno(-13102);
				FTValList errargs = new FTValList();
				errargs.setValString("attrid",getAttributeName(attrID));
				throw new AssetException(XcelErrorCode.translate(getICS(),errargs,"FlexAssetRemoteMultiple"),false);
			}
		}
	}


	public void clearReference(String attrID,String linkedAssetType,String linkedAssetID) throws AssetException
	{
		// Only foreign keys pointing to the given asset type are handled

		IAttributeData ai = attrManager.getFastData(attrID);
		if (ai == null) return;

		if(ai.getType() != 8) return;

		if(ai.getAssetType().compareTo(linkedAssetType) != 0) return;

		if(ai.getStorageMethod() == 0)
		{
			deleteSQL("SELECT id FROM " + getTableName() + " WHERE " +
				"assetvalue" + "=" + linkedAssetID + " AND " +
				"cs_attrid" + "=" + attrID,"id");
		}
		else  // It's an external table-based attribute
		{
			if(ai.getEditingMethod() == 1) return;

			// Grab the external table info
			String tableName  = ai.getExternalTable();
			String colName    = ai.getExternalColumn();
			ai.getExternalProductIDColumn();

			// For multipled valued, we would have to delete whole rows, and this would be a
			// cross-join, which can't be easily done
			// So you can't have multivalued external attributes

			if(ai.isMultiple())
			{
				getICS().SetErrno(-13102);
				FTValList errargs = new FTValList();
				errargs.setValString("attrid",getAttributeName(attrID));
				throw new AssetException(XcelErrorCode.translate(getICS(),errargs,"FlexAssetRemoteMultiple"),false);
			}
			else
			{
				// One value on the other side
				// Null it
				String querystr = "UPDATE " + tableName + " SET " + colName + "=NULL" +
					" WHERE " + colName + "=" + linkedAssetID;
				executeSQL(querystr,tableName);
			}
		}
	}


	// Returns the ids of the assets that have a value for the attribute
	// Duplicates are handled
	public IList getProductsWithAttribute(String attributeID) throws AssetException
	{
		IList rval = null;

		IAttributeData ai = attrManager.getFastData(attributeID);
		if(ai == null) return null;

		if(ai.getStorageMethod() == 0)
		{
			rval = querySQL("SELECT DISTINCT " + "cs_ownerid" + " AS assetid FROM " +
				getTableName() + " WHERE " + "cs_attrid" + "=" + attributeID);
		}
		else
		{
			// Short-circuit if we're not an external product type
			if(extIDColumn == null)
				return new SingleStringList(0,"assetid");

			// Grab the external table info
			String tableName  = ai.getExternalTable();
			String colName    = ai.getExternalColumn();
			String prodIDName = ai.getExternalProductIDColumn();

			// Grab the list of products
			rval = querySQL("SELECT id AS assetid FROM " + AttributeValueTableName + " WHERE " + extIDColumn +
				" IN (SELECT " + prodIDName + " FROM " + tableName + " WHERE " + colName + " IS NOT NULL)"
				,tableName);
		}

		return rval;
	}

	// Returns the immediate native values assigned to an asset's attributes
	// If any native attributes are multivalued, there will be several rows for them
	// Values belonging to an asset group are left out
	public IListBasic getImmediateNativeAttributes(String assetID) throws AssetException
	{
		return querySQL("SELECT " + "cs_attrid" + " AS attrid," + "cs_filterid" + " AS derived," + "cs_ordinal" +
		                " AS ordinal," + "urlvalue" + "," + "stringvalue" +
		                "," + "intvalue" + "," + "floatvalue" + "," + "datevalue" +
		                "," + "moneyvalue" + "," + "textvalue" + "," + "assetvalue" +
		                "," + "blobvalue" + " FROM " + getTableName() + " WHERE " + "cs_ownerid" +
		                "=" + assetID + " AND " + "cs_assetgroupid" + " IS NULL ORDER BY " + "id");
	}

	// Multi-asset version of the above
	public AssetRList getImmediateNativeAttributesMultipleAssets(String[] assetIDs) throws AssetException
	{
		AssetRList rval = new AssetRList();
		try
		{
			StringBuffer sb = new StringBuffer();

			int currcount = 0;
			for(int i = 0; i < assetIDs.length;)
			{
				// Query the assets in batches of 200
				if(currcount == 200)
				{
					rval.addList(getImmediateNativeAttributesList(sb.toString()),"cs_ownerid");

					currcount = 0;
					sb = new StringBuffer();
				}

				if(currcount > 0) sb.append(",");
				sb.append(assetIDs[i++]);
				currcount++;
			}

			if(currcount > 0)
				rval.addList(getImmediateNativeAttributesList(sb.toString()),"cs_ownerid");
		}
		catch (NoSuchFieldException e)
		{
			// Should never get thrown
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(), false);
		}

		return rval;
	}

	// Helper function for the above
	// Assetlist cannot be null or empty
	protected IListBasic getImmediateNativeAttributesList(String assetList) throws AssetException
	{
		return querySQL("SELECT " + "cs_attrid" + " AS attrid," + "cs_filterid" +
		                " AS derived," + "cs_ordinal" + " AS ordinal," + "cs_ownerid" +
		                "," + "urlvalue" + "," + "stringvalue" + "," + "intvalue" +
		                "," + "floatvalue" + "," + "datevalue" + "," + "moneyvalue" +
		                "," + "textvalue" + "," + "assetvalue" + "," + "blobvalue" +
		                " FROM " + getTableName() + " WHERE " + "cs_ownerid" +
		                " IN (" + assetList + ") AND " + "cs_assetgroupid" +
		                " IS NULL ORDER BY " + "id");
	}

	// Return the attriubute values used by an asset's attributes, for attributes
	// of a certain attributeID
	// If an attribute is multivalued, there will be some duplicates
	public IListBasic getImmediateAttribute(String assetID,String attributeAssetID) throws AssetException
	{
		IListBasic attrValueList = null;
		// Grab the attribute name
		IAttributeData ai = attrManager.getFastData(attributeAssetID);
		if(ai == null)
			return null;

		// If it's a URL attribute, grab from the urlvalue field
		boolean isURL = (ai.getType() == 7);

		// Alias the native columns to "value", so the caller doesn't have to keep
		//   checking the type
		String outputColumn;
		if(isURL)
			outputColumn = "urlvalue";
		else
			outputColumn = "value";

		// Is it a native attribute or external table remote attribute?
		if(ai.getStorageMethod() == 0)
		{

			// grab the value column name
			String attrColName = getMatchColumn(ai.getType());


			// Build the sql string
			// If multilevel, there may be multiple rows that match
			attrValueList = querySQL("SELECT " + attrColName + " AS " + outputColumn + " FROM " + getTableName() +
				" WHERE " + "cs_ownerid" + "=" + assetID + " AND " +
				"cs_assetgroupid" + " IS NULL AND " + "cs_attrid" +
				"=" + attributeAssetID);
		}
		else
		{

			// If we don't have a product table, we can't get the product ID
			if(extIDColumn == null)
			{
				getICS().SetErrno(-13105);
				FTValList errargs = new FTValList();
				errargs.setValString("attrid",getAttributeName(attributeAssetID));
				throw new AssetException(XcelErrorCode.translate(getICS(),errargs,"FlexAssetRemoteIllegal"),false);
			}

			// Grab the external table info
			String tableName  = ai.getExternalTable();
			String colName    = ai.getExternalColumn();
			String prodIDName = ai.getExternalProductIDColumn();


			attrValueList = querySQL("SELECT b." + colName + " AS " + outputColumn + " FROM " +
				AttributeValueTableName + " a," +
				tableName + " b" +
				" WHERE a." + extIDColumn + "=b." + prodIDName +
				" AND a." + "id" + "=" + assetID,tableName + "," + AttributeValueTableName);
		}

		return attrValueList;
	}

	// Return all the values for a specified attriubte for a list of assets
	// It is the caller's responsibility to check duplicates for multivalued attributes
	public AssetRList getImmediateAttributeMultipleAssets(String[] assetIDs, String attributeAssetID) throws AssetException
	{
		// Grab the attribute name
		IAttributeData ai = attrManager.getFastData(attributeAssetID);
		if(ai == null) return null;

		// If it's a URL attribute, grab from the urlvalue field
		boolean isURL = (ai.getType() == 7);

		// Alias the native columns to "value", so the caller doesn't have to keep
		//   checking the type
		String outputColumn;
		if(isURL)
			outputColumn = "urlvalue";
		else
			outputColumn = "value";

		AssetRList rval = new AssetRList();
		try
		{
			StringBuffer sb = new StringBuffer();
			int currcount = 0;
			for(int i = 0; i < assetIDs.length;)
			{
				// Query the assets in batches of 200
				if(currcount == 200)
				{
					rval.addList(getImmediateAttributeList(attributeAssetID,ai,outputColumn,sb.toString()),"cs_ownerid");

					currcount = 0;
					sb = new StringBuffer();
				}

				if(currcount > 0) sb.append(",");
				sb.append(assetIDs[i++]);
				currcount++;
			}

			if(currcount > 0)
				rval.addList(getImmediateAttributeList(attributeAssetID,ai,outputColumn,sb.toString()),"cs_ownerid");
		}
		catch (NoSuchFieldException e)
		{
			// Should never get thrown
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(), false);
		}

		return rval;
	}

	// Helper function for the above
	// ai must not be null
	// assetList must not be empty or null
	// Returns cs_ownerid and the output column
	protected IListBasic getImmediateAttributeList(String attributeAssetID, IAttributeData ai, String outputColumn, String assetList) throws AssetException
	{
		IListBasic attrValueList = null;
		// Is it a native attribute or external table remote attribute?
		if(ai.getStorageMethod() == 0)
		{
			// grab the value column name
			String attrColName = getMatchColumn(ai.getType());

			// Build the sql string
			// If multilevel, there may be multiple rows that match
			attrValueList = querySQL("SELECT " + "cs_ownerid" + "," + attrColName + " AS " + outputColumn + " FROM " + getTableName() +
				" WHERE " + "cs_ownerid" + " IN (" + assetList + ") AND " +
				"cs_assetgroupid" + " IS NULL AND " + "cs_attrid" +
				"=" + attributeAssetID);
		}
		else
		{
			// If we don't have a product table, we can't get the product ID
			if(extIDColumn == null)
			{
				getICS().SetErrno(-13105);
				FTValList errargs = new FTValList();
				errargs.setValString("attrid",getAttributeName(attributeAssetID));
				throw new AssetException(XcelErrorCode.translate(getICS(),errargs,"FlexAssetRemoteIllegal"),false);
			}

			// Grab the external table info
			String tableName  = ai.getExternalTable();
			String colName    = ai.getExternalColumn();
			String prodIDName = ai.getExternalProductIDColumn();


			attrValueList = querySQL("SELECT a." + "id" + " AS " + "cs_ownerid" +",b." + colName + " AS " + outputColumn + " FROM " +
				AttributeValueTableName + " a," +
				tableName + " b" +
				" WHERE a." + extIDColumn + "=b." + prodIDName +
				" AND a." + "id" + " IN (" + assetList + ")",tableName + "," + AttributeValueTableName);
		}

		return attrValueList;
	}

	// Counts the assets, limited by the given query, that have the given value
	// for the attribute; values belonging to an asset group are not counted
	//
	// URL and external table attributes cannot be counted, an exception
	// will be thrown for them
	public int countSpecifiedImmediateValues(String attributeAssetID,String attributeValue, IQueryList constraintQueryList) throws AssetException
	{
		// Grab the attribute name
		IAttributeData ai = attrManager.getFastData(attributeAssetID);
		if (ai == null) return 0;

		if(ai.getType() == 7)
		{
			getICS().SetErrno(-13008);
			throw new AssetException("URL attribute type cannot be checked for uniqueness");
		}

		// Is it a native attribute or external table remote attribute?
		if(ai.getStorageMethod() == 0)
		{
			IQuery constraintQuery = constraintQueryList.getQuery();
			ICacheKeys ck = constraintQueryList.getCacheKeys().duplicate();

			// Grab the attribute column name
			String attrColName = getMatchColumn(ai.getType());

			// Alias the value table with the next free id of the constraint query
			int tid = constraintQuery.getMaxIDCount();
			CompositeString talias = new CompositeString(new CompositeStringBuffer().append("t").appendReference(tid));
			CompositeString tablenamePlusTalias = new CompositeString(new CompositeStringBuffer().append(getTableName()).append(" ").append(talias));
			CompositeString taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append("."));

			CompositeString whereClause = constraintQuery.getExistsClause(new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ownerid")),"assetid");
			BetterSimpleQuery sq = new BetterSimpleQuery(
				false,
				tablenamePlusTalias,
				new CompositeString(new CompositeStringBuffer().append(whereClause).append(" AND " + attrColName +
						" LIKE " + FormatValue(attributeValue,ai.getType()) + " AND " +
						"cs_attrid" + "=" + attributeAssetID +
						" AND " + "cs_assetgroupid" + " IS NULL")),
				tid+1);
			// Add a derived property column to link the aliased sql to our assetset
			sq.addColumn("id",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("id")));

			String queryToRun = sq.getCountQueryString(new String[] { "id" }, "thecount");
			ck.addKey(getTableName());

			IList resultList = querySQL(queryToRun,ck.getKeyString());

			try
			{
				return Integer.parseInt(resultList.getValue("thecount"));
			}
			catch(Exception e)
			{
				// If this code ever executes, something is a bit borked
				getICS().SetErrno(-13050);
				throw new AssetException("Bad count");
			}
		}
		else
		{
			getICS().SetErrno(-13008);
			throw new AssetException("External table attributes cannot be checked for uniqueness");
		}
	}

	// Helper function to determine if a given attribute should be used the DistintOperation code
	// ai should not be null
	private boolean checkDistinct(IAttributeData ai)
	{
		// Text columns only use the DistinctOperation if textDistinct is set
		return (textDistinct || (ai.getType() != 6));
	}

}
