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
 * SortSpecTable is a Database Domain-Class abstraction of the
 * [AttrTypeList] _SSpec table.
 *
 */
public class SortSpecTable extends BaseTable {

    private static final String OwnerIDField = "ownerid";
    private static final String AttrTypeNameField = "attrtypename";
    private static final String AttrNameField = "attrname";
    private static final String DirectionField = "direction";
    private static final String ctObjectType = "BIGINT";

    protected static final String DELETE_FROM_ = "DELETE FROM ";
    protected static final String _WHERE_ = " WHERE ";

    /**
     * SortSpecTable Constructor.
     *
     * @param ics FutureTense ICS Context
     * @param instanceName The name of the list to orginate.
     */
    public SortSpecTable(ICS ics, String instanceName) {
	super(ics, instanceName + "_SSpec");
    }

    /**
     * Parsing to long and back lets only a decimal integer reach the SQL text. A null or
     * non-numeric id raises AssetException.
     */
    private static String toOwnerID(String id) throws AssetException {
	try {
	    return String.valueOf(Long.parseLong(String.valueOf(id).trim()));
	} catch (NumberFormatException ex) {
	    throw new AssetException(ex.getMessage());
	}
    }

    /**
     * Install the back end structures required to hold an instance of SortSpecTable table.
     * <p>
     * Uses the FT CatalogManager to create the ancillary table
     * and creates the supplemental index.
     * <p>
     * @param aclList A list of access control list joined by '+'.
     */
    public void install(String aclList) throws AssetException {
	FTValList list = new FTValList();

	list.setValString("ftcmd", "createtable");
	list.setValString("aclList", aclList);
	list.setValString("systable", "obj");
	list.setValString("tablename", getTableName());
	list.setValString("uploadDir", "/");

	String nullValue = Properties.getRequiredProperty(getICS(),
		"cc.null");
	String varcharValue = Properties.getRequiredProperty(getICS(),
		"cc.varchar");
	Properties.getRequiredProperty(getICS(),
		"cc.primary");

	// The type and attribute names hold up to 32 characters and direction up to 16. All three may
	// be null, but the owner id may not.
	list.setValString("colname0", OwnerIDField);
	list.setValString("colvalue0", ctObjectType + " NOT NULL");
	list.setValString("colname1", AttrTypeNameField);
	list.setValString("colvalue1", varcharValue + "("
		+ 32 + ") " + nullValue);
	list.setValString("colname2", AttrNameField);
	list.setValString("colvalue2", varcharValue + "("
		+ 32 + ") " + nullValue);
	list.setValString("colname3", DirectionField);
	list.setValString("colvalue3", varcharValue + "("
		+ 16 + ") " + nullValue);

	callCatalogManager(list);

	// Create an index on the OwnerIDField.
	executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON "
		+ getTableName() + " (" + OwnerIDField + ")");
    }

    /**
     * Method to deinstall SortSpecTable table (drop the table)
     */
    public void deinstall() throws AssetException {
	FTValList list = new FTValList();
	list.setValString("ftcmd", "deletetable");
	list.setValString("tablename", getTableName());

	callCatalogManager(list);
    }

    /*
     *	Sets the SortSpecTable for the specified list assetID.
     *<pre>
     *	         tlist
     *	+---------------------+---------------------+----------------+
     *	||attributetypename   |attributename        |direction       |
     *	+---------------------+---------------------+----------------+
     *	|LINKTYPE             |namne                |ASC	|
     *	|ASSET                |id                   |ASC	|
     *	|ASSET                |assettype/subtype    |DESC	|
     *	+---------------------+---------------------+----------------+
     *</pre>
     *	@param assetID - the id value (in string format) of the owning asset.
     *	@param tlist - the sort specifications to store.
     *	@exception java.lang.NoSuchFieldException thrown if list does
     *	           not contain the expected columns.
     */
    public void setList(String assetID,IList tlist) throws java.lang.NoSuchFieldException, AssetException {

	// Existing rows are deleted before the empty check. Passing a null or empty tlist therefore
	// clears the owner's sort specifications.
	deleteSQL("SELECT id FROM " + getTableName()
		+ _WHERE_ + OwnerIDField
		+ "=" + toOwnerID(assetID),"id");

	if ((tlist == null) || (! tlist.hasData())) {
	    // no data
	    return;
	}

	FTValList list = new FTValList();
	list.setValString("ftcmd", "addrows");
	list.setValString("tablename", getTableName());
	String attrTypeName;
	String attrName;
	String direction;
	int i=0;
	// Rows are numbered from 1, hence i+1. Each row becomes a numbered column set, e.g. ownerid0,
	// attrtypename0 and direction0 for the first row.
	while (tlist.moveToRow(3, i+1)) {
	    list.setValString(OwnerIDField + i, assetID);

	    attrTypeName = tlist.getValue("attributetypename");
	    attrName     = tlist.getValue("attributename");
	    direction    = tlist.getValue("direction");

	    list.setValString(AttrTypeNameField + i, attrTypeName);
	    list.setValString(AttrNameField     + i, attrName);
	    list.setValString(DirectionField    + i, direction);
	    i++;
	}
	// If tlist reports data but no row can be reached, nothing is added.
	if (i > 0) callCatalogManager(list);
    }

    /**
     * Get the sort specifications of the given <CODE>assetID</CODE>.
     * @param assetID The ID of the owning asset to query.
     * @return An IList with the following columns:
     *	<pre>
     *	+---------------------+---------------------+----------------+
     *	||attributetypename   |attributename        |direction       |
     *	+---------------------+---------------------+----------------+
     *	|LINKTYPE             |namne                |ASC	|
     *	|ASSET                |id                   |ASC	|
     *	|ASSET                |assettype/subtype    |DESC	|
     *	+---------------------+---------------------+----------------+
     *	</pre>
     */
    public IList getList(String assetID) throws AssetException {
	StringBuilder sb = new StringBuilder();
	// The columns are aliased to the names setList reads, so the returned list can be passed
	// straight back to setList.
	sb.append("SELECT "
		+ AttrTypeNameField + " AS attributetypename,"
		+ AttrNameField     + " AS attributename,"
		+ DirectionField    + " AS direction FROM "
		+ getTableName()
		+ _WHERE_ + OwnerIDField
		+ "=" + toOwnerID(assetID) + " ORDER BY " + "id" + " ASC");

	return querySQL(sb.toString());
    }

    /*
     *	Deletes all rows that are owned by any key in ownerIDs.
     */
    public void deleteOwners(Map ownerIDs) throws AssetException {
	StringBuffer sb = new StringBuffer();

	int cnt = 0;
	// The map's values are used as owner ids. A batch is flushed before the 201st id, so 450 ids
	// run as 200, 200 and 50. An empty map runs no statement. A bad id throws after the earlier
	// batches have already run.
	for (Iterator itr = ownerIDs.values().iterator(); itr.hasNext();) {
	    // Delete in batches of at most 200 ids per statement.
	    if (cnt == 200) {
		executeDelete(sb.toString());
		cnt = 0;
		sb = new StringBuffer();
	    }

	    String id = (String)itr.next();

	    if (cnt > 0) {
		sb.append(",");
	    }
	    sb.append(toOwnerID(id));

	    cnt++;
	}
	if (cnt > 0) {
	    executeDelete(sb.toString());
	}
    }

    /**
     *	Executes the query necessary to delete the rows valued by list.
     *	@param list	Comma delimited list of owner ids.
     */
    protected void executeDelete(String list) throws AssetException {
	executeSQL(DELETE_FROM_ + getTableName()
		+ _WHERE_ + OwnerIDField
		+ " IN ("
		+ list
		+ ")");
    }


}
