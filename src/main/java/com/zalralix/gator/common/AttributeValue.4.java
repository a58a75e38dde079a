package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.io.InputStream;

/**
 * Rows of an attribute value table keyed by owner asset, attribute and asset group. Rows with a
 * null cs_assetgroupid are the asset's own values; rows with a group id were inherited from that
 * parent.
 */
public class AttributeValue extends BaseTable
{
	/** tableName **/
	protected String AttributeValueTableName = null;

	/** external id column **/
	protected String extIDColumn = null;

	/** attribute manager **/
	protected IAttributeManager attrManager = null;

	/** blob service **/
	protected IBlobService blobManager = null;

	/**
	 * Insert attribute values from a parent (inherit)
	 * 
	 * @param assetID
	 * @param attributeIDs
	 * @param attributeValues
	 * @param parentID
	 * @param afterPublishWrite
	 */
	public void setInheritedAttributes(String assetID, String[] attributeIDs,
			IListBasic[] attributeValues, String parentID,
			boolean afterPublishWrite) throws AssetException,
			NoSuchFieldException
	{
		IAttributeData ai;
		String attrID;
		String INCOMING;
		FTVAL fval;
		IListBasic attrValueList;
		int attrCount = attributeIDs.length;
		String attrColName;
		boolean isURL;
		// cnt is the row suffix shared by all attributes. Every row goes out in one addrows call,
		// so the keys run cs_ownerid0, cs_ownerid1, and so on, with no gaps.
		int cnt = 0;

		FTValList vlist = new FTValList();

		vlist.setValString("ftcmd", "addrows");
		vlist.setValString("tablename", getTableName());

		// loop through attributes
		for (int j = 0; j < attrCount; j++)
		{
			attrID = attributeIDs[j];
			attrValueList = attributeValues[j];

			// Unknown attributes are skipped without error. Type 8 lists are filtered to legal
			// assets before the single-value check, so dropped assets don't count toward numRows.
			ai = attrManager.getFastData(attrID);

			// if the attribute doesn't exist then skip it
			if (ai == null)
				continue;

			// map asset attributes to legal assets
			if (ai.getType() == 8)
			{
				// remap the the attribute array list
				attrValueList = MapValues(ai.getAssetType(), attrValueList,
						afterPublishWrite);
			}

			// check to see if the user is trying to set a single valued
			// attribute to multiple values
			if (!ai.isMultiple() && attrValueList != null
					&& attrValueList.hasData() && attrValueList.numRows() > 1)
			{
				// multi valued array with multi values => error
				if (ai.getType() != 6
						|| !checkIdentical(attrValueList))
				{
					// A single-valued attribute with several rows passes only when it is type 6
					// and checkIdentical holds. In that case only the first row is stored, because
					// of the break below.
					getICS().SetErrno(-13102);
					// Replacing vlist drops the rows gathered for earlier attributes. Nothing has
					// been written yet, since addrows runs only after the loop, so an error here
					// stores no rows from this call.
					vlist = new FTValList();
					vlist.setValString("attrid",
							getAttributeName(attrID));
					throw new AssetException(XcelErrorCode.translate(getICS(),
							vlist, "FlexAssetSingleValue"), false);
				}
			}

			// set local vars
			attrColName = getMatchColumn(ai.getType());

			isURL = (ai.getType() == 7);
			if (isURL)
				INCOMING = "urlvalue";
			else
				INCOMING = "value";

			// verify the inherited values are not in conflict
			boolean isDup = false;
			if (!ai.isMultiple() && attrValueList != null
					&& attrValueList.hasData())
			{
				String sql = null;
				int cnt2;

				// first check if a value for attribute already exists
				// in which case set newly inherited values to not legal
				sql = "SELECT COUNT(id) AS countvar FROM " + getTableName()
						+ " WHERE " + "cs_ownerid" + "="
						+ quoteSQLString(assetID) + " AND " + "cs_assetgroupid"
						+ " IS NULL AND " + "cs_attrid" + "="
						+ quoteSQLString(attrID);
				// The asset holds its own value for this attribute. The inherited rows are still
				// stored, but flagged cs_islegal F.
				cnt2 = countSQL(sql, null, true);
				if (cnt2 > 0)
				{
					isDup = true;
				}

				// build the sql statement to check against
				sql = "SELECT "
						+ (checkDistinct(ai) ? "DISTINCT " : "")
						+ "cs_ordinal"
						+ " AS ordinal" + "," + attrColName + " FROM "
						+ getTableName() + " WHERE "
						+ "cs_ownerid" + "=" + quoteSQLString(assetID) + " AND "
						+ "cs_assetgroupid" + " IS NOT NULL" + " AND "
						+ "cs_attrid" + "=" + quoteSQLString(attrID);

				// query for all values
				IListBasic ilc;
				// These are the inherited rows from any parent. The first incoming row must match
				// each of them in ordinal and value, or two parents would supply conflicting
				// values.
				ilc = querySQL(sql);

				// check if all both sets of values are the same
				if (ilc.hasData())
				{
					// make sure all values are the same
					boolean err = false;
					if (isURL)
					{
						err = !compareURLFields(attrValueList, ilc, INCOMING,
								attrColName);
					}
					else
					{
						err = !compareStandardFields(attrValueList, ilc,
								INCOMING, attrColName);
					}

					// error out because multiple asset group inheritance
					// conflict
					if (err)
					{
						// it is an error
						getICS()
								.SetErrno(
										-13102);
						vlist = new FTValList();
						vlist.setValString("assetid", getAssetName(assetID));
						vlist.setValString("attrid",
								getAttributeName(attrID));
						throw new AssetException(XcelErrorCode.translate(
								getICS(), vlist,
								"FlexAssetMultipleInheritance"), false);
					}
				}
			}

			// check the inherited attribute value
			int storageMethod = ai.getStorageMethod();
			// This runs after the conflict test and throws even when there is nothing to write.
			if (storageMethod != 0)
			{
				// remote methods are not allowed
				getICS().SetErrno(-13102);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "FlexAssetRemoteInherit"), false);
			}
			else
			{
				// set the local value
				if (attrValueList != null && attrValueList.hasData())
				{
					// set the value column
					for (int i = 0; attrValueList.moveToRow(
							3, i + 1); i++)
					{
						// moveToRow takes 1-based rows, and the loop ends when it returns false.
						String val = attrValueList.getValue(INCOMING);
						String ordinal = attrValueList.getValue("ordinal");
						vlist.setValString("cs_ownerid" + cnt,
								assetID);
						vlist.setValString("cs_attrid" + cnt,
								attrID);
						vlist.setValString("cs_assetgroupid" + cnt,
								parentID);

						// setup ordinal
						if (ordinal != null)
						{
							vlist.setValString("cs_ordinal" + cnt,
									ordinal);
						}

						// setup islegal flag
						if (isDup)
						{
							vlist.setValString("cs_islegal" + cnt,
									"F");
						}

						// setup the blob values to store in the database
						if (isURL)
						{
							// A blob row carries the file name, the attribute's upload folder and
							// the file contents, all under the same suffixed column key.
							vlist.setValString(attrColName + cnt + "_file",
									GetFileName(val));
							vlist.setValString(attrColName + cnt + "_folder",
									ai.getUploadDir());
							fval = attrValueList.getFileContents(INCOMING);
							vlist.setVal(attrColName + cnt, fval);
						}
						else
						{
							vlist.setValString(attrColName + cnt, val);
						}

						cnt++;

						// single valued attributes take only the first value
						if (!ai.isMultiple())
						{
							// A single-valued attribute contributes exactly one row.
							break;
						}
					}
				}
			}
		}

		// store the collected rows
		if (cnt > 0)
		{
			// Nothing is sent when no rows were collected, for example when every attribute was
			// unknown or had an empty list.
			callCatalogManager(vlist);
		}
	}

	/**
	 * Insert attribute values from a parent (inherit)
	 * 
	 * @param assetIDList
	 * @param attributeIDs
	 * @param attributeValues
	 * @param parentID
	 * @param afterPublishWrite
	 */
	public void setInheritedAttributes(IList assetIDList,
			String[] attributeIDs, IListBasic[] attributeValues, String parentID,
			boolean afterPublishWrite) throws AssetException,
			NoSuchFieldException
	{
		IAttributeData ai;
		String attrID;
		String assetID;
		String INCOMING;
		FTVAL fval;
		IListBasic attrValueList;
		int attrCount = attributeIDs.length;
		String attrColName;
		boolean isURL;
		int cnt = 0;

		// An empty asset list returns before any lookup, so bad attribute ids raise no error in
		// that case.
		if (!assetIDList.hasData())
		{
			return;
		}

		FTValList vlist = new FTValList();

		vlist.setValString("ftcmd", "addrows");
		vlist.setValString("tablename", getTableName());

		// loop through attributes
		for (int j = 0; j < attrCount; j++)
		{
			attrID = attributeIDs[j];
			attrValueList = attributeValues[j];

			ai = attrManager.getFastData(attrID);

			// if the attribute doesn't exist then skip it
			if (ai == null)
				continue;

			// map asset attributes to legal assets
			if (ai.getType() == 8)
			{
				// remap the the attribute array list
				attrValueList = MapValues(ai.getAssetType(), attrValueList,
						afterPublishWrite);
			}

			// check to see if the user is trying to set a single valued
			// attribute to multiple values
			if (!ai.isMultiple() && attrValueList != null
					&& attrValueList.hasData() && attrValueList.numRows() > 1)
			{
				// multi valued array with multi values => error
				if (ai.getType() != 6
						|| !checkIdentical(attrValueList))
				{
					getICS().SetErrno(-13102);
					vlist = new FTValList();
					vlist.setValString("attrid",
							getAttributeName(attrID));
					throw new AssetException(XcelErrorCode.translate(getICS(),
							vlist, "FlexAssetSingleValue"), false);
				}
			}

			// set local vars
			attrColName = getMatchColumn(ai.getType());

			isURL = (ai.getType() == 7);
			if (isURL)
				INCOMING = "urlvalue";
			else
				INCOMING = "value";

			// loop over all assets
			for (int k = 0; assetIDList.moveToRow(3,
					k + 1); k++)
			{
				// The asset cursor restarts at row 1 for each attribute. Rows multiply: 2 assets
				// times 3 values of a multi-valued attribute give 6 rows, taking cnt from 0 to 5.
				assetID = assetIDList.getValue("assetid");

				// verify the inherited values are not in conflict
				boolean isDup = false;
				if (!ai.isMultiple() && attrValueList != null
						&& attrValueList.hasData())
				{
					String sql = null;
					int cnt2;

					// first check if a value for attribute already exists
					// in which case set newly inherited values to not legal
					sql = "SELECT COUNT(id) AS countvar FROM " + getTableName()
							+ " WHERE " + "cs_ownerid" + "="
							+ quoteSQLString(assetID) + " AND " + "cs_assetgroupid"
							+ " IS NULL AND " + "cs_attrid" + "="
							+ quoteSQLString(attrID);
					// The own-value and conflict checks are made per asset, so one asset can get
					// cs_islegal F rows while another doesn't.
					cnt2 = countSQL(sql, null, true);
					if (cnt2 > 0)
					{
						isDup = true;
					}

					// build the sql statement to check against
					sql = "SELECT "
							+ (checkDistinct(ai) ? "DISTINCT " : "")
							+ "cs_ordinal"
							+ " AS ordinal"
							+ ","
							+ attrColName
							+ " FROM "
							+ getTableName()
							+ " WHERE "
							+ "cs_ownerid"
							+ "="
							+ quoteSQLString(assetID)
							+ " AND "
							+ "cs_assetgroupid"
							+ " IS NOT NULL" + " AND "
							+ "cs_attrid" + "=" + quoteSQLString(attrID);

					// query for all values
					IListBasic ilc;
					ilc = querySQL(sql);

					// check if all both sets of values are the same
					if (ilc.hasData())
					{
						// make sure all values are the same
						boolean err = false;
						if (isURL)
						{
							err = !compareURLFields(attrValueList, ilc,
									INCOMING, attrColName);
						}
						else
						{
							err = !compareStandardFields(attrValueList, ilc,
									INCOMING, attrColName);
						}

						// error out because multiple asset group inheritance
						// conflict
						if (err)
						{
							// it is an error
							getICS()
									.SetErrno(
											-13102);
							vlist = new FTValList();
							vlist.setValString("assetid", getAssetName(assetID));
							vlist.setValString("attrid",
									getAttributeName(attrID));
							throw new AssetException(XcelErrorCode.translate(
									getICS(), vlist,
									"FlexAssetMultipleInheritance"), false);
						}
					}
				}

				// check the inherited attribute value
				int storageMethod = ai.getStorageMethod();
				if (storageMethod != 0)
				{
					// remote methods are not allowed
					getICS().SetErrno(-13102);
					throw new AssetException(XcelErrorCode.translate(getICS(),
							null, "FlexAssetRemoteInherit"), false);
				}
				else
				{
					// set the local value
					if (attrValueList != null && attrValueList.hasData())
					{
						// set the value column
						for (int ii = 0; attrValueList
								.moveToRow(3, ii + 1); ii++)
						{
							String val = attrValueList.getValue(INCOMING);
							String ordinal = attrValueList.getValue("ordinal");
							vlist.setValString("cs_ownerid" + cnt,
									assetID);
							vlist.setValString("cs_attrid" + cnt,
									attrID);
							vlist.setValString("cs_assetgroupid" + cnt,
									parentID);

							// setup ordinal
							if (ordinal != null)
							{
								vlist.setValString(
										"cs_ordinal" + cnt,
										ordinal);
							}

							// setup islegal flag
							if (isDup)
							{
								vlist.setValString(
										"cs_islegal" + cnt, "F");
							}

							// setup the blob values to store in the database
							if (isURL)
							{
								vlist.setValString(
										attrColName + cnt + "_file",
										GetFileName(val));
								vlist.setValString(attrColName + cnt + "_folder",
										ai.getUploadDir());
								fval = attrValueList.getFileContents(INCOMING);
								vlist.setVal(attrColName + cnt, fval);
							}
							else
							{
								vlist.setValString(attrColName + cnt, val);
							}

							cnt++;

							// single valued attributes take only the first value
							if (!ai.isMultiple())
							{
								break;
							}
						}
					}
				}
			}
		}

		// store the collected rows
		if (cnt > 0)
		{
			callCatalogManager(vlist);
		}
	}
	
	/**
	 * @param assetID
	 * @param attributeAssetID
	 * @param externalID
	 * @throws AssetException
	 */
	public void clearImmediateExternalAttribute(String assetID,
			String attributeAssetID, String externalID) throws AssetException
	{
		IAttributeData ai;

		// get the cached attribute data
		ai = attrManager.getFastData(attributeAssetID);
		// An unknown attribute clears nothing.
		if (ai == null)
			return;

		// get the value method
		ai.getValueMethod();

		// the attr is a blob
		boolean isURL = (ai.getType() == 7);
		if (isURL)
		{
			// blob attributes cannot be external
			getICS().SetErrno(-13050);
			FTValList errList = new FTValList();
			errList.setValString("attrid", getAttributeName(attributeAssetID));
			throw new AssetException(XcelErrorCode.translate(getICS(), errList,
					"FlexAssetExternalURLAttribute"), false);
		}

		// check the attribute value
		int storageMethod = ai.getStorageMethod();
		// Only externally stored attributes are cleared here. Blob, local, read-only, tables
		// without an external id column, and multi-valued attributes are each rejected before any
		// SQL runs.
		if (storageMethod == 0)
		{
			getICS().SetErrno(-13050);
			throw new AssetException("External method used for local attribute");
		}
		else
		{
			// don't allow modify, delete
			if (ai.getEditingMethod() == 1)
			{
				getICS().SetErrno(-13102);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "FlexAssetRemoteChange"), false);
			}

			// no external id column
			if (extIDColumn == null)
			{
				getICS().SetErrno(-13105);
				FTValList errlist = new FTValList();
				errlist.setValString("attrid",
						getAttributeName(attributeAssetID));
				throw new AssetException(XcelErrorCode.translate(getICS(),
						errlist, "FlexAssetRemoteIllegal"), false);
			}

			// get external table info
			String externalTable = ai.getExternalTable();
			String externalColumn = ai.getExternalColumn();
			String externalProductColumn = ai.getExternalProductIDColumn();

			// multiple valued external attributes are not allowed
			if (ai.isMultiple())
			{
				getICS().SetErrno(-13102);
				FTValList errList = new FTValList();
				errList.setValString("attrid",
						getAttributeName(attributeAssetID));
				throw new AssetException(XcelErrorCode.translate(getICS(),
						errList, "FlexAssetRemoteMultiple"), false);
			}

			// get value from external table
			if (ai.getType() == 9)
			{
				String sql;
				IList ilc;
				String valcol = "value";

				// query for all values
				sql = "SELECT '' AS ordinal," + externalColumn + " AS "
						+ valcol + " FROM " + externalTable + " WHERE "
						+ externalProductColumn + "="
						+ quoteSQLString(externalID);
				// For type 9 the external column holds blob ids. They are released before the
				// UPDATE below sets the column to NULL, because after that the ids can no longer
				// be read from this row.
				ilc = querySQL(sql, externalTable);

				// get all multiblob ids and release them
				if (ilc.hasData())
				{
					try
					{
						for (int i = 0; ilc.moveToRow(3,
								i + 1); i++)
						{
							// get value from external table
							String valueVal = ilc.getValue(valcol);
							blobManager.releaseBinaryData(valueVal);
						}
					}
					catch (NoSuchFieldException e)
					{
						e.printStackTrace();
						getICS().SetErrno(-13050);
						throw new AssetException(e.getMessage(), false);
					}
				}
			}

			// null out the column with the id
			String sql = "UPDATE " + externalTable + " SET " + externalColumn
					+ "=NULL WHERE " + externalProductColumn + "="
					+ quoteSQLString(externalID);
			// The column is nulled in place. The external row itself stays.
			executeSQL(sql, externalTable);
		}
	}

	/**
	 * map an attribute value list to a new list of legal assets
	 * 
	 * @param assetType
	 * @param al
	 * @param afterPublishWrite
	 * @return the list itself when all assets are legal, otherwise a list of
	 *         the legal ones
	 */
	private IListBasic MapValues(String assetType, IListBasic al,
			boolean afterPublishWrite) throws AssetException,
			NoSuchFieldException
	{
		// make sure we have a valid list
		if (al == null)
			return null;

		// determine how many items in the array are legal
		int cntTarget = 0;
		// The first pass only counts. With afterPublishWrite every asset counts as legal, so the
		// list comes back unchanged.
		for (int i = 0; al.moveToRow(3, i + 1); i++)
		{
			String assetid = al.getValue("value");

			// add the legal asset id
			if (afterPublishWrite
					|| ComplexAsset.isLegalAsset(getICS(), assetType, assetid))
			{
				cntTarget++;
			}
		}

		// If 5 rows hold 3 legal assets, a new ValueList of 3 rows is built at indexes 0 to 2,
		// keeping their ordinals. An empty list returns itself.
		if (cntTarget == al.numRows())
		{
			return al;
		}
		else
		{
			// setup the return vector
			int cntMapped = 0;
			ValueList arrMapped = new ValueList(cntTarget);

			// collect the legal items
			for (int i = 0; al.moveToRow(3, i + 1); i++)
			{
				// This pass ignores afterPublishWrite because it runs only when that flag is
				// false.
				String assetid = al.getValue("value");
				String ordinal = al.getValue("ordinal");

				// add the legal asset id
				if (ComplexAsset.isLegalAsset(getICS(), assetType, assetid))
				{
					arrMapped.setRow(cntMapped++, assetid, ordinal);
				}
			}
			return arrMapped;
		}
	}

	/**
	 * compare the contents of two binary values byte by byte
	 */
	private boolean bytecompare(FTVAL x, FTVAL y) throws AssetException
	{
		try
		{
			InputStream xstream = x.getStream();
			try
			{
				InputStream ystream = y.getStream();
				try
				{
					byte[] bufx = new byte[16384];
					byte[] bufy = new byte[16384];
					while (true)
					{
						int cnt1 = 0;
						int read1;
						// read can return fewer bytes than asked, so each buffer is filled to
						// 16384 bytes or to the end of the stream. That keeps the chunks aligned:
						// two 20000-byte values give chunks of 16384, then 3616, then 0, and the
						// result is true.
						while (cnt1 < bufx.length
								&& (read1 = xstream.read(bufx, cnt1, bufx.length
										- cnt1)) != -1)
						{
							cnt1 += read1;
						}
						int cnt2 = 0;
						int read2;
						while (cnt2 < bufy.length
								&& (read2 = ystream.read(bufy, cnt2, bufy.length
										- cnt2)) != -1)
						{
							cnt2 += read2;
						}
						// Chunks of different sizes mean the streams have different lengths.
						if (cnt1 != cnt2)
						{
							return false;
						}
						// Both streams ended at the same point with every byte equal.
						if (cnt1 == 0)
						{
							return true;
						}
						for (int ii = 0; ii < cnt1; ii++)
						{
							if (bufx[ii] != bufy[ii])
							{
								return false;
							}
						}
					}
				}
				finally
				{
					// The streams close in reverse order. xstream is still closed if opening or
					// reading ystream throws.
					ystream.close();
				}
			}
			finally
			{
				xstream.close();
			}
		}
		catch (Exception e)
		{
			// A read failure surfaces as an AssetException with errno -13050, not as a mismatch.
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(), false);
		}
	}

	/**
	 * compare a blob value against the inherited blob values
	 * @param values
	 * @param checkList
	 * @param inputColumn
	 * @param attrColName
	 * @throws NoSuchFieldException
	 * @throws AssetException
	 */
	private boolean compareURLFields(IListBasic values, IListBasic checkList,
			String inputColumn, String attrColName) throws NoSuchFieldException,
			AssetException
	{
		// Only the first incoming row is compared, since the callers use this for single-valued
		// attributes.
		values.moveToRow(3, 1);
		String ordinal0 = values.getValue("ordinal");
		// A null ordinal is read as "" on both sides, so null and empty ordinals match.
		if (ordinal0 == null)
		{
			ordinal0 = "";
		}
		FTVAL value0 = values.getFileContents(inputColumn);

		// loop through values
		for (int ii = 0; checkList.moveToRow(3, ii + 1); ii++)
		{
			String ordinal1 = checkList.getValue("ordinal");
			if (ordinal1 == null)
			{
				ordinal1 = "";
			}

			// check if ordinals match
			if (!ordinal1.equals(ordinal0))
			{
				return false;
			}

			// compare contents
			FTVAL value1 = checkList.getFileContents(attrColName);
			if (!bytecompare(value0, value1))
			{
				return false;
			}
		}

		// An empty check list counts as a match.
		return true;
	}

	/**
	 * static method to compare standard fields
	 * @param values
	 * @param checkList
	 * @param inputColumn
	 * @param outputColumn
	 * @throws NoSuchFieldException
	 */
	private static boolean compareStandardFields(IList values, IList checkList,
			String inputColumn, String outputColumn) throws NoSuchFieldException
	{
		// Only the first incoming row is compared, and a null ordinal equals "".
		values.moveToRow(3, 1);
		String ordinal0 = values.getValue("ordinal");
		if (ordinal0 == null)
		{
			ordinal0 = "";
		}
		String value0 = values.getValue(inputColumn);

		// loop through values
		for (int ii = 0; checkList.moveToRow(3, ii + 1); ii++)
		{
			// check orindal
			String ordinal1 = checkList.getValue("ordinal");
			if (ordinal1 == null)
			{
				ordinal1 = "";
			}

			// check if ordinals match
			if (!ordinal1.equals(ordinal0))
			{
				return false;
			}

			// compare values
			String value1 = checkList.getValue(outputColumn);
			if (!value1.equals(value0))
			{
				return false;
			}
		}

		// An empty check list counts as a match.
		return true;
	}

	/**
	 * compare so don't do multiple inherits, set the values to the new
	 * parent
	 * @param assetID
	 * @param parentAssetID
	 * @param attributeID
	 * @param al
	 */
	public void setAttributeFromParent(String assetID, String parentAssetID,
			String attributeID, IListBasic al) throws AssetException,
			NoSuchFieldException
	{
		IAttributeData ai;
		String INCOMING;
		FTVAL fval;
		String attrColName;
		boolean isURL;

		// get the cached attribute data
		ai = attrManager.getFastData(attributeID);
		// An unknown attribute leaves the table unchanged.
		if (ai == null)
			return;

		// map asset attributes to legal assets
		if (ai.getType() == 8)
		{
			// remap the the attribute array list
			al = MapValues(ai.getAssetType(), al, false);
		}

		// get the value method
		ai.getValueMethod();

		// set local vars
		isURL = (ai.getType() == 7);
		if (isURL)
			INCOMING = "urlvalue";
		else
			INCOMING = "value";

		// do local case
		if (ai.getStorageMethod() == 0)
		{
			// update the attribute value

			// blow away what we already have
			deleteSQL("SELECT id FROM " + getTableName() + " WHERE "
					+ "cs_ownerid" + "=" + quoteSQLString(assetID) + " AND "
					+ "cs_assetgroupid" + "=" + quoteSQLString(parentAssetID) + " AND "
					+ "cs_attrid" + "=" + quoteSQLString(attributeID), "id");

			// set local vars
			attrColName = getMatchColumn(ai.getType());

			// confirm all duplicates match
			boolean isDup = false;
			// The rows from this same parent were deleted above. So the conflict query sees only
			// other parents' values, and this parent's old values can't conflict with its new
			// ones.
			if (!ai.isMultiple() && al != null && al.hasData())
			{
				// first check if a value for attribute already exists
				String sql = "SELECT COUNT(id) AS countvar FROM "
						+ getTableName() + " WHERE "
						+ "cs_ownerid" + "=" + quoteSQLString(assetID)
						+ " AND " + "cs_assetgroupid"
						+ " IS NULL AND " + "cs_attrid" + "="
						+ quoteSQLString(attributeID);
				// The asset's own value exists, so the new rows are flagged cs_islegal F.
				int cnt = countSQL(sql, null, true);
				if (cnt > 0)
				{
					isDup = true;
				}

				// build the sql statement to check against
				sql = "SELECT "
						+ (checkDistinct(ai) ? "DISTINCT " : "")
						+ "cs_ordinal"
						+ " AS ordinal"
						+ ","
						+ attrColName
						+ " FROM "
						+ getTableName()
						+ " WHERE "
						+ "cs_ownerid"
						+ "="
						+ quoteSQLString(assetID)
						+ " AND "
						+ "cs_assetgroupid"
						+ " IS NOT NULL"
						+ " AND "
						+ "cs_attrid"
						+ "="
						+ quoteSQLString(attributeID);

				// query for all values
				IListBasic ilc;
				ilc = querySQL(sql);

				// check if all both sets of values are the same
				if (ilc.hasData())
				{
					// make sure all values are the same
					boolean err = false;
					if (isURL)
					{
						err = !compareURLFields(al, ilc, INCOMING,
								attrColName);
					}
					else
					{
						err = !compareStandardFields(al, ilc, INCOMING,
								attrColName);
					}

					// error out because multiple asset group inheritance
					// conflict
					if (err)
					{
						// it is an error
						getICS()
								.SetErrno(
										-13102);
						FTValList vlist = new FTValList();
						vlist.setValString("assetid", getAssetName(assetID));
						vlist.setValString("attrid",
								getAttributeName(attributeID));
						throw new AssetException(XcelErrorCode.translate(
								getICS(), vlist,
								"FlexAssetMultipleInheritance"), false);
					}
				}
			}

			// insert the new values
			FTValList vlist = new FTValList();
			vlist.setValString("ftcmd", "addrows");
			vlist.setValString("tablename", getTableName());

			// loop over list setting all values
			if (al != null)
			{
				// i indexes both the source row and the vlist key suffix. Every row of al is
				// written here, with no first-row limit for single-valued attributes.
				int i = 0;
				for (i = 0; al.moveToRow(3, i + 1); i++)
				{
					String val = al.getValue(INCOMING);
					String ordinal = al.getValue("ordinal");
					vlist.setValString("cs_ownerid" + i,
							assetID);
					vlist.setValString("cs_assetgroupid" + i,
							parentAssetID);
					vlist.setValString("cs_attrid" + i,
							attributeID);

					// setup ordinal
					if (ordinal != null)
					{
						vlist.setValString("cs_ordinal" + i,
								ordinal);
					}

					// setup islegal flag
					if (isDup)
					{
						vlist.setValString("cs_islegal" + i,
								"F");
					}

					// setup the blob values to store in the database
					if (isURL)
					{
						vlist.setValString(attrColName + i + "_file",
								GetFileName(val));
						vlist.setValString(attrColName + i + "_folder",
								ai.getUploadDir());
						fval = al.getFileContents(INCOMING);
						vlist.setVal(attrColName + i, fval);
					}
					else
					{
						vlist.setValString(attrColName + i, val);
					}
				}
				// i ends as the number of rows added, and addrows runs only when it is at least 1.
				// A null or empty list writes nothing, but this parent's old rows are already
				// deleted.
				if (i > 0)
					callCatalogManager(vlist);
			}
		}
		else
		{
			// remote methods are not allowed
			getICS().SetErrno(-13102);
			throw new AssetException(XcelErrorCode.translate(getICS(), null,
					"FlexAssetRemoteInherit"), false);
		}
	}
}
