/*
 * Stores, per owner id, the asset types that owner recommends, in a two-column table named after
 * the asset plus "_Types". install creates the table through the catalog manager and then indexes
 * it, and deinstall drops it. setTypes replaces an owner's rows by calling deleteOwner and then
 * adding one row per type. getTypes reads the rows back into a RecTypes, where an empty type value
 * becomes the "all types" marker. Each method that puts an owner id into SQL text first passes it
 * through toOwnerID.
 */
package com.zalralix.gator.relationships;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;

import java.util.Iterator;
import java.util.Map;

/**
 *	RecTypesTable is a Database Domain-Class abstraction of the
 *	[asset] _Types table.
 */
public class RecTypesTable extends BaseTable
{
	private static final String idField         = "id";
	private static final String ownerIDField    = "ownerid";
	private static final String assetTypeField  = "assettype";

               protected static final String DELETE_FROM_ = "DELETE FROM ";
               protected static final String _WHERE_ = " WHERE ";

	public RecTypesTable(ICS ics, String assetPrimaryName)
	{
		super(ics,assetPrimaryName + "_Types");
	}

	public void install(String aclList) throws AssetException
	{
		FTValList list = new FTValList();

		String nullValue = Properties.getRequiredProperty(getICS(),"cc.null");
		String varcharValue = Properties.getRequiredProperty(getICS(),"cc.varchar");
		Properties.getRequiredProperty(getICS(),"cc.primary");

		// The type column takes the cc.null descriptor while the owner column is always NOT NULL,
		// so a row can hold an owner with no asset type.
		String nullDescriptor    = " " + nullValue;
		String notNullDescriptor = " NOT NULL";

		list.setValString("ftcmd","createtable");
		list.setValString("aclList",aclList);
		list.setValString("systable","obj");
		list.setValString("tablename",getTableName());
		list.setValString("uploadDir","/");

            String idType = "BIGINT";
            String typeType = varcharValue + "(32)";

		list.setValString("colname0"  ,ownerIDField);
		list.setValString("colvalue0" ,idType     + notNullDescriptor);
		list.setValString("colname1"  ,assetTypeField);
		list.setValString("colvalue1" ,typeType   + nullDescriptor);

		callCatalogManager(list);

		// The index covers owner then type, matching the owner filter used by getTypes and the
		// deletes.
		executeSQL("CREATE INDEX I" + getICS().genID(true)
			+ " ON " + getTableName()
			+ " (" + ownerIDField + ","
                                     + assetTypeField + ")");
	}

	public void deinstall() throws AssetException
	{
		FTValList list = new FTValList();

		list.setValString("ftcmd","deletetable");
		list.setValString("tablename",getTableName());

		callCatalogManager(list);
	}

	public static String getTypeColumn() { return assetTypeField; }

	public static String getOwnerColumn() { return ownerIDField; }

	private static String toOwnerID(String id) throws AssetException
	{
		try
		{
			// Parsing and re-printing turns " 0042 " into "42"; a null id becomes "null" and, like
			// any non-numeric text, ends in AssetException, so only a number reaches the SQL text.
			return String.valueOf(Long.parseLong(String.valueOf(id).trim()));
		}
		catch (NumberFormatException ex)
		{
			throw new AssetException(ex.getMessage());
		}
	}

	public RecTypes getTypes(String ownerID) throws AssetException
	{
		RecTypes wsl = new RecTypes();

		IList x = querySQL(
			"SELECT assettype"
			+ " FROM " + getTableName()
			+ " WHERE " + ownerIDField
			+ "=" + toOwnerID(ownerID));

		try
		{

			// Rows are 1-based: the loop moves to row i+1 until moveToRow returns false, so an
			// owner with no rows returns the fresh RecTypes unchanged.
			for (int i=0;x.moveToRow(3,i+1);i++)
			{
				String str = x.getValue(assetTypeField);
				if ((str != null) && (str.length() != 0))
				{
					wsl.addAssetType(str);
				}
				else
				{
					// A null or empty type value marks the set as all types instead of adding one.
					wsl.setAll();
				}
			}
		}
		catch (java.lang.NoSuchFieldException ex)
		{
			getICS().SetErrno(-13050);
			throw new AssetException(ex.getMessage());
		}
		return wsl;
	}

	public void deleteOwner(String ownerID) throws AssetException
	{
		executeSQL(
			DELETE_FROM_ + getTableName()
			+ _WHERE_ + ownerIDField
			+ "=" + toOwnerID(ownerID));
	}

	/**
	 *	Sets the assetTypeField values of rows that have ownerIDField = ownerID.
	 */
	public void setTypes(String ownerID,RecTypes sitelist) throws AssetException
	{
		// The old rows are removed first, so this replaces the owner's types rather than merging
		// them.
		deleteOwner(ownerID);

		FTValList list = new FTValList();

		list.setValString("ftcmd","addrows");
		list.setValString("tablename",getTableName());

		int i = 0;
		String[] types = sitelist.getAllAssetTypes();
		// A null type array stores one row with only the owner id, which getTypes handles through
		// its empty-value branch.
		if (types == null)
		{
			list.setValString(ownerIDField + i,ownerID);
			i++;
		}
		else
		{
			for (;i < types.length;i++)
			{
				// Column keys carry the row index, e.g. ownerid0/assettype0, ownerid1/assettype1;
				// the owner id is written as passed, not normalized.
				list.setValString(ownerIDField  + i,ownerID);
				list.setValString(assetTypeField  + i,types[i]);
			}
		}

		// An empty array leaves i at 0, so no addrows call is made and the owner ends with no
		// rows.
		if (i > 0)
		{
			callCatalogManager(list);
		}
	}

	/**
	 *	Deletes all rows that are owned by any key in ownerIDs.
	 *	@see #deleteOwner
	 */
	public void deleteOwners(Map ownerIDs) throws AssetException
	{
		StringBuffer sb = new StringBuffer();

		int cnt = 0;
		for (Iterator itr = ownerIDs.values().iterator();
			itr.hasNext(); )
		{
			// Delete in batches of at most 200 ids per statement.
			if (cnt == 200)
			{
				// With 450 ids this runs at the 201st and 401st ids, and the last 50 are deleted
				// after the loop.
				executeDelete(sb.toString());
				cnt = 0;
				sb = new StringBuffer();
			}

			String id = (String)itr.next();

			if (cnt > 0)
			{
				sb.append(",");
			}
			sb.append(toOwnerID(id));

			cnt++;
		}
		if (cnt > 0)
		{
			executeDelete(sb.toString());
		}
	}

	/**
	 *	Executes the query necessary to delete the rows valued by list.
	 *	@param list	Comma delimited list of owner ids.
	 */
	protected void executeDelete(String list) throws AssetException
	{
		executeSQL(
			DELETE_FROM_ + getTableName()
			+ _WHERE_ + ownerIDField
			+ " IN ("
			+ list
			+ ")");
	}
}
