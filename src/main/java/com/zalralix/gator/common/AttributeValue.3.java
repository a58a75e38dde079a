package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.publish.EmbeddedLink;
import com.zalralix.xcelerate.util.XcelErrorCode;
import java.util.Hashtable;

public class AttributeValue extends BaseTable {
	protected String AttributeValueTableName = null;
	protected IAttributeManager	attrManager = null;
	protected IBlobService		blobManager = null;

	protected String	extIDColumn		= null;

	protected boolean textDistinct = false;

	public IListBasic getCompleteAttributeList(IList assetIDs, String attributeAssetID)
		throws AssetException, NoSuchFieldException {
		IAttributeData ai = attrManager.getFastData(attributeAssetID);
		if(ai == null)
			{
			return null;
			}

		boolean distinct = checkDistinct(ai);
		boolean isURL = ai.getType() == 7;
		String outputColumn = isURL ? "urlvalue" : "value";

		if(!assetIDs.hasData())
			{
			return new DoubleStringList(0, "assetid", outputColumn);
			}

		StringBuffer sb = new StringBuffer();
		for(int j = 0; assetIDs.moveToRow(3, j+1); j++)
			{
			String aid = assetIDs.getValue("assetid");
			if(j != 0)
				{
				sb.append(",");
				}
			sb.append(aid);
			}
		String assetList = sb.toString();

		IListBasic attrValueList;
		if(ai.getStorageMethod() == 0)
			{
			// internal storage
			String attrColName = getMatchColumn(ai.getType());
			String sql = "SELECT "
				+ (distinct ? "DISTINCT " : "")
				+ " "
				+ "cs_ownerid"
				+ " AS assetid,"
				+ attrColName
				+ " AS "
				+ outputColumn
				+ " FROM "
				+ getTableName()
				+ " WHERE "
				+ "cs_attrid"
				+ "="
				+ attributeAssetID
				+ " AND "
				+ "cs_islegal"
				+ " IS NULL"
				+ " AND "
				+ (assetList.length() > 0 ? "cs_ownerid IN (" + assetList + ")" : "0>1")
				+ " ORDER BY 1 ASC";
			attrValueList = querySQL(sql);
			}
		else
			{
			// external storage
			if(extIDColumn == null)
				{
				getICS().SetErrno(-13105);
				FTValList _args = new FTValList();
				_args.setValString("attrid", getAttributeName(attributeAssetID));
				throw new AssetException(XcelErrorCode.translate(getICS(), _args,
												 "FlexAssetRemoteIllegal"), false);
				}

			String externalTableName = ai.getExternalTable();
			String externalProductID = ai.getExternalProductIDColumn();
			String externalColumn = ai.getExternalColumn();

			String sql = "SELECT "
				+ (distinct ? "DISTINCT " : "")
				+ " t1."
				+ "id"
				+ " AS assetid,t2."
				+ externalColumn
				+ " AS "
				+ outputColumn
				+ " FROM "
				+ AttributeValueTableName
				+ " t1,"
				+ externalTableName
				+ " t2 WHERE "
				+ externalProductID
				+ " IN (SELECT "
				+ extIDColumn
				+ " FROM "
				+ AttributeValueTableName
				+ " WHERE "
				+ (assetList.length() > 0 ? "id IN (" + assetList + ")" : "0>1")
				+ ") ORDER BY 1 ASC";
			attrValueList = querySQL(sql, externalTableName + "," + AttributeValueTableName);
			}
		return attrValueList;
	}

	public IListBasic getCompleteAttribute(String assetID, String attributeAssetID)
		throws AssetException {
		IAttributeData ai = attrManager.getFastData(attributeAssetID);
		if(ai == null)
			{
			return null;
			}

		boolean distinct = checkDistinct(ai);
		boolean isURL = ai.getType() == 7;
		String outputColumn = isURL ? "urlvalue" : "value";

		IListBasic attrValueList;
		if(ai.getStorageMethod() == 0)
			{
			// internal storage
			String attrColName = getMatchColumn(ai.getType());
			String sql = "SELECT "
				+ (distinct ? "DISTINCT " : "")
				+ attrColName
				+ " AS "
				+ outputColumn
				+ ","
				+ "cs_ordinal"
				+ " AS ordinal"
				+ " FROM "
				+ getTableName()
				+ " WHERE "
				+ "cs_ownerid"
				+ "="
				+ assetID
				+ " AND "
				+ "cs_islegal"
				+ " IS NULL"
				+ " AND "
				+ "cs_attrid"
				+ "="
				+ attributeAssetID;
			attrValueList = querySQL(sql);
			}
		else
			{
			// external storage
			if(extIDColumn == null)
				{
				getICS().SetErrno(-13105);
				FTValList _args = new FTValList();
				_args.setValString("attrid", getAttributeName(attributeAssetID));
				throw new AssetException(XcelErrorCode.translate(getICS(), _args,
												 "FlexAssetRemoteIllegal"), false);
				}

			String externalTableName = ai.getExternalTable();
			String externalProductID = ai.getExternalProductIDColumn();
			String externalColumn = ai.getExternalColumn();

			String sql = "SELECT "
				+ (distinct ? "DISTINCT " : "")
				+ externalColumn
				+ " AS "
				+ outputColumn
				+ ","
				+ "0"
				+ " AS ordinal"
				+ " FROM "
				+ externalTableName
				+ " WHERE "
				+ externalProductID
				+ "=(SELECT "
				+ extIDColumn
				+ " FROM "
				+ AttributeValueTableName
				+ " WHERE "
				+ "id"
				+ "="
				+ assetID
				+ ")";
			attrValueList = querySQL(sql, externalTableName + "," + AttributeValueTableName);
			}
		return attrValueList;
	}

	// an empty name or a bare extension gets a generated file name
	private String GetFileName(String filespec) {
		if(filespec.length() == 0)
			{
			return getICS().genID(true);
			}
		if(filespec.charAt(0) == '.')
			{
			return getICS().genID(true) + filespec;
			}
		return filespec;
	}

	private String GetUploadDir(IAttributeData ai, String folder) {
		if(folder != null && folder.length() > 0)
			{
			return folder;
			}
		return ai.getUploadDir();
	}

	public void clearImmediateNativeAttributes(String assetID)
		throws AssetException {
		// release the blobs held by the rows about to be deleted
		IList x = querySQL("SELECT blobvalue FROM "
			+ getTableName()
			+ " WHERE "
			+ "cs_ownerid"
			+ "="
			+ assetID
			+ " AND "
			+ "cs_assetgroupid"
			+ " IS NULL"
			+ " AND "
			+ "blobvalue"
			+ " IS NOT NULL");
		if(x.hasData())
			{
			try
				{
				for(int i = 0; x.moveToRow(3, i+1); i++)
					{
					String blobID = x.getValue("blobvalue");
					blobManager.releaseBinaryData(blobID);
					}
				}
			catch(NoSuchFieldException e)
				{
				e.printStackTrace();
				getICS().SetErrno(-13050);
				throw new AssetException(e.getMessage(), false);
				}
			}

		deleteSQL("SELECT id FROM "
			+ getTableName()
			+ " WHERE "
			+ "cs_ownerid"
			+ "="
			+ assetID
			+ " AND "
			+ "cs_assetgroupid"
			+ " IS NULL", "id");

		MakeValid("SELECT id FROM "
			+ getTableName()
			+ " WHERE "
			+ "cs_ownerid"
			+ "="
			+ assetID
			+ " AND "
			+ "cs_assetgroupid"
			+ " IS NOT NULL");
	}

	public IListBasic[] readInheritableNativeAttributes(String assetID, String[] attributeIDs)
		throws AssetException {
		IListBasic[] rval = new IListBasic[attributeIDs.length];
		if(attributeIDs.length == 0)
			{
			return rval;
			}

		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < attributeIDs.length; i++)
			{
			String attrID = attributeIDs[i];
			if(i != 0)
				{
				sb.append(",");
				}
			sb.append(attrID);
			}
		String inClause = sb.toString();

		try
			{
			NewAttributesFolderC x = new NewAttributesFolderC();
			IListBasic nonTextResults = querySQL("SELECT DISTINCT cs_attrid AS attrid,cs_ordinal AS ordinal,urlvalue,stringvalue,intvalue,floatvalue,datevalue,moneyvalue,assetvalue,blobvalue FROM "
				+ getTableName()
				+ " WHERE "
				+ "cs_ownerid"
				+ "="
				+ assetID
				+ " AND "
				+ "cs_islegal"
				+ " IS NULL"
				+ " AND "
				+ "cs_attrid"
				+ " IN ("
				+ inClause
				+ ")");
			x.readNative(getICS(), nonTextResults, null, true);

			NewAttributesFolderC y = new NewAttributesFolderC();
			IListBasic textResults = querySQL("SELECT "
				+ (textDistinct ? "DISTINCT " : "")
				+ "cs_attrid"
				+ " AS attrid"
				+ ","
				+ "cs_ordinal"
				+ " AS ordinal"
				+ ","
				+ "textvalue"
				+ " FROM "
				+ getTableName()
				+ " WHERE "
				+ "cs_ownerid"
				+ "="
				+ assetID
				+ " AND "
				+ "cs_islegal"
				+ " IS NULL"
				+ " AND "
				+ "cs_attrid"
				+ " IN ("
				+ inClause
				+ ")");
			y.readNative(getICS(), textResults, null, true);

			// use the text values when any is set, otherwise the other values
			for(int i = 0; i < attributeIDs.length; i++)
				{
				String attrID = attributeIDs[i];
				IListBasic testval = y.getMerged(attrID);
				boolean isset = false;
				for(int j = 0; testval.moveToRow(3, j+1); j++)
					{
					String value = testval.getValue("value");
					if(value != null && value.length() > 0)
						{
						isset = true;
						break;
						}
					}
				if(!isset)
					{
					testval = x.getMerged(attrID);
					}
				rval[i] = testval;
				}
			return rval;
			}
		catch(NoSuchFieldException e)
			{
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(), false);
			}
	}

	public void clearInheritedNativeAttributes(String assetID, String[] attributeIDs, String parentID)
		throws AssetException {
		if(attributeIDs.length == 0)
			{
			return;
			}

		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < attributeIDs.length; i++)
			{
			String attrID = attributeIDs[i];
			if(i != 0)
				{
				sb.append(",");
				}
			sb.append(attrID);
			}

		deleteSQL("SELECT id FROM "
			+ getTableName()
			+ " WHERE "
			+ "cs_ownerid"
			+ "="
			+ assetID
			+ " AND "
			+ "cs_assetgroupid"
			+ "="
			+ parentID
			+ " AND "
			+ "cs_attrid"
			+ " IN ("
			+ sb.toString()
			+ ")", "id");
	}

	public void clearInheritedNativeAttributes(String[] attributeIDs, String parentID)
		throws AssetException {
		if(attributeIDs.length == 0)
			{
			return;
			}

		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < attributeIDs.length; i++)
			{
			String attrID = attributeIDs[i];
			if(i != 0)
				{
				sb.append(",");
				}
			sb.append(attrID);
			}

		deleteSQL("SELECT id FROM "
			+ getTableName()
			+ " WHERE "
			+ "cs_assetgroupid"
			+ "="
			+ parentID
			+ " AND "
			+ "cs_attrid"
			+ " IN ("
			+ sb.toString()
			+ ")", "id");
	}

	public void setImmediateAttributes(String assetID,
									   String[] attributeIDs,
									   String[] filterIDs,
									   IListBasic[] attributeValues,
									   String externalID,
									   IAssetDataAccumulator ada,boolean afterPublishWrite)
		throws AssetException, NoSuchFieldException {
		int count = attributeIDs.length;

		FTValList list = new FTValList();
		list.setValString("ftcmd","addrows");
		list.setValString("tablename",getTableName());
		int listIndex = 0;
		FTValList invList = new FTValList();
		invList.setValString("ftcmd","updaterows");
		invList.setValString("tablename",getTableName());
		int invListIndex = 0;

		// fetch the data of all attributes at once and index it by id
		IAttributeData[] ais = attrManager.getMultipleFastData(attributeIDs);
		Hashtable ht = new Hashtable();
		for (int j = 0; j < ais.length; j++)
			{
				IAttributeData aid = ais[j];
				ht.put(aid.getID(), aid);
			}

		for(int i = 0; i < count; i++)
			{
			String attrID = attributeIDs[i];
			String filterID = filterIDs[i];
			IListBasic attributeVals = attributeValues[i];

			IAttributeData ai = (IAttributeData)ht.get(attrID);

			if(ai.getEmbeddedType() == 1)
				{
				boolean isURL = ai.getType() == 7
					|| ai.getType() == 9;

				for(int j = 0; attributeVals.moveToRow(3, j+1); j++)
					{
					String valString = null;
					FTVAL val = null;

					if(isURL)
						{
						val = attributeVals.getFileContents("urlvalue");
						}
					else
						{
						valString = attributeVals.getValue("value");
						}

					EmbeddedLink link = null;

					if(val != null)
						{
						link = new EmbeddedLink(getICS(),val, false, false);
						}
					else if(valString != null && valString.length() > 0)
						{
						link = new EmbeddedLink(getICS(),valString, false);
						}

					if(link != null)
						{
						link.TrackEmbeddedLink(AttributeValueTableName,assetID,ada);
						}
					}
				}

			if(ai.getType() == 8)
				{
				//MAPPING 
				attributeVals = MapValues(ai.getAssetType(),attributeVals,afterPublishWrite);
				}
			else if (ai.getType() == 9)
				{
				if (attributeVals != null)
					{// blob type: store the data and keep the blob ids
					ValueList ssl = new ValueList(attributeVals.numRows());
					for(int k = 0; attributeVals.moveToRow(3, k+1); k++)
						{						
	
						String id = blobManager.saveBinaryData(
																GetUploadDir(ai,attributeVals.getValue("folder")),
																attributeVals.getValue("urlvalue"),
																attributeVals.getFileContents("urlvalue"));
	
						ssl.setRow(k,id,attributeVals.getValue("ordinal"));
						}
					attributeVals = ssl;
					}
				}
			

			if(!ai.isMultiple()
			   && attributeVals != null
			   && attributeVals.hasData()
			   && attributeVals.numRows() > 1)
				{

				if (ai.getType() != 6
					|| ! checkIdentical(attributeVals))
				{
					getICS().SetErrno(-13102);
					FTValList _args = new FTValList();
					_args.setValString("attrid", getAttributeName(attrID));
					throw new AssetException(XcelErrorCode.translate(getICS(), _args,
													 "FlexAssetSingleValue"), false);
				}
				}

			// mark the old inherited rows with cs_islegal=F
			if(!ai.isMultiple()
				&& attributeVals != null
				&& attributeVals.hasData())
				{
				String selectCmd = "SELECT "
					+ "id"
						+ " FROM "
							+ getTableName()
								+ " WHERE "
								+ "cs_ownerid"
									+ "="
									+ assetID
									+ " AND "
									+ "cs_attrid"
										+ "="
										+ attrID
										+ " AND "
										+ "cs_assetgroupid"
						+ " IS NOT NULL";
				IList singles = querySQL(selectCmd);
				for(int k = 0; singles.moveToRow(3, k+1); k++)
					{
					invList.setValString("id" + invListIndex,singles.getValue("id"));
					invList.setValString("cs_islegal" + invListIndex,"F");
					invListIndex++;
					}
				}

			boolean isURL = ai.getType() == 7;
			String inputColumn = isURL ? "urlvalue" : "value";

			if(ai.getStorageMethod() == 0)
				{
				// internal storage

				if(attributeVals != null && attributeVals.hasData())
					{
					String attrColName = getMatchColumn(ai.getType());

					for(int k = 0; attributeVals.moveToRow(3, k+1); k++)
						{
						String attrValue = attributeVals.getValue(inputColumn);
						String ordinalValue = attributeVals.getValue("ordinal");
						list.setValString("cs_ownerid" + listIndex,assetID);
						list.setValString("cs_attrid" + listIndex,attrID);
						if (ordinalValue != null) {
							list.setValString("cs_ordinal" + listIndex,ordinalValue);
						}
						if (filterID != null) {
							list.setValString("cs_filterid" + listIndex,filterID);
						}

						if(isURL)
							{
							list.setValString(attrColName + listIndex + "_file",
												  GetFileName(attrValue));
							list.setValString(attrColName + listIndex + "_folder",
												  ai.getUploadDir());
							FTVAL x = attributeVals.getFileContents(inputColumn);
							list.setVal(attrColName + listIndex,x);
							}
						else
							{
							list.setValString(attrColName + listIndex,
												  attrValue);
							}

						listIndex++;

						if(!ai.isMultiple())
							{
							break;
							}
						}
					}
				}
			else
				{
				// external storage

				if(ai.getEditingMethod() == 1)
					{
					// not supported for flexassets
					getICS().SetErrno(-13102);
					throw new AssetException(XcelErrorCode.translate(getICS(), null,
												 "FlexAssetRemoteChange"), false);
					}
				if(extIDColumn == null)
					{
					getICS().SetErrno(-13105);
					FTValList _args = new FTValList();
					_args.setValString("attrid", getAttributeName(attrID));
					throw new AssetException(XcelErrorCode.translate(getICS(), _args,
													 "FlexAssetRemoteIllegal"), false);
					}

				String externalTableName = ai.getExternalTable();
				String externalColumn = ai.getExternalColumn();
				String externalProductID = ai.getExternalProductIDColumn();

				if(ai.isMultiple())
					{
					getICS().SetErrno(-13102);
					FTValList _args = new FTValList();
					_args.setValString("attrid", getAttributeName(attrID));
					throw new AssetException(XcelErrorCode.translate(getICS(), _args,
													 "FlexAssetRemoteMultiple"), false);
					}


				if(attributeVals != null && attributeVals.hasData())
					{
					attributeVals.moveToRow(0,0);
					String attrValue = attributeVals.getValue("value");

					// make sure external id exists

					String sql = "SELECT "
						+ externalProductID
							+ " FROM "
								+ externalTableName
									+ " WHERE "
									+ externalProductID
										+ "="
										+quoteSQLString(externalID);

					IList x = querySQL(sql, externalTableName);
					if(!x.hasData())
						{
						getICS().SetErrno(-13114);

						FTValList _args = new FTValList();
						_args.setValString("attrid", getAttributeName(attrID));
						_args.setValString("externalid", externalID);
						_args.setValString("tablename", externalTableName);
						throw new AssetException(XcelErrorCode.translate(getICS(), _args,
														 "FlexAssetRemoteRowMissing"), false);
						}

					sql = "UPDATE "
						+ externalTableName
							+ " SET "
							+ externalColumn
								+ "="
								+ FormatValue(attrValue,ai.getType())
									+ " WHERE "
									+ externalProductID
										+ "="
										+quoteSQLString(externalID);

					executeSQL(sql, externalTableName);
					}
				}
			}
		if(invListIndex > 0)
			{
				callCatalogManager(invList);
			}
		if(listIndex > 0)
			{
				callCatalogManager(list);
			}
	}


}
